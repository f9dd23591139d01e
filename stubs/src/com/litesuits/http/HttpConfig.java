// Stand-in for the LiteHttp library (com.litesuits.http), which no registry serves.
// Holds the context and the connect / read timeouts (ms) that LiteHttp uses.
package com.litesuits.http;

import android.content.Context;

public class HttpConfig {
    Context context;
    int connectTimeout = 20000, socketTimeout = 20000;

    public HttpConfig(Context context) {
        this.context = context;
    }

    public HttpConfig setContext(Context context) {
        this.context = context;
        return this;
    }

    public HttpConfig setTimeOut(int connectTimeout, int socketTimeout) {
        this.connectTimeout = connectTimeout;
        this.socketTimeout = socketTimeout;
        return this;
    }
}
