// Stand-in for the LiteHttp library (com.litesuits.http), which no registry serves.
// Runs each JsonRequest over HttpURLConnection on a shared background pool; the listener is called
// on the main thread.
package com.litesuits.http;

import com.litesuits.http.request.JsonRequest;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LiteHttp {
    private static final ExecutorService POOL = Executors.newCachedThreadPool();
    private HttpConfig config = new HttpConfig(null);

    public static LiteHttp newApacheHttpClient(HttpConfig config) {
        LiteHttp liteHttp = new LiteHttp();
        if (config != null) liteHttp.config = config;
        return liteHttp;
    }

    public void initConfig(HttpConfig config) {
        this.config = config;
    }

    public void executeAsync(final JsonRequest<?> request) {
        final int connect = config.connectTimeout, socket = config.socketTimeout;
        POOL.execute(() -> request.execute(connect, socket));
    }
}
