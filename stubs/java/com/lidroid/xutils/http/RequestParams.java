// Stand-in for xUtils 2 (not served by any registry): the fields of a form POST.
package com.lidroid.xutils.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class RequestParams {

    private final StringBuilder mBody = new StringBuilder();

    public void addBodyParameter(String name, String value) {
        try {
            mBody.append(mBody.length() > 0 ? "&" : "").append(URLEncoder.encode(name, "UTF-8"))
                    .append('=').append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    /** The form body, application/x-www-form-urlencoded in UTF-8. */
    @Override
    public String toString() {
        return mBody.toString();
    }
}
