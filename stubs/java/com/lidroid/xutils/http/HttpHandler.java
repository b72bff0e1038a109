// Stand-in for xUtils 2 (not served by any registry): the handle of a running download.
package com.lidroid.xutils.http;

public class HttpHandler {

    public volatile boolean cancelled;

    /** Stops the download; no callback follows. */
    public void cancel() {
        cancelled = true;
    }
}
