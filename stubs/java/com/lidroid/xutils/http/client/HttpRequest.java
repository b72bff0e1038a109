// Stand-in for xUtils 2 (not served by any registry): the request method.
package com.lidroid.xutils.http.client;

public class HttpRequest {

    public enum HttpMethod {
        /**
         * Only POST; xUtils also has GET and others.
         */
        POST
    }
}
