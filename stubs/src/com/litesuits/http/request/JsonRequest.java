// Stand-in for the LiteHttp library (com.litesuits.http), which no registry serves.
// A request: method, headers and optional body are sent to the URL over HttpURLConnection (on the
// caller's thread, which LiteHttp makes a background one). A 2xx reply is parsed with a plain Gson
// into the result type (empty body = null) and goes to onSuccess; a non-2xx reply, a parse error or
// no reply at all goes to onFailure. The listener is called on the main thread.
package com.litesuits.http.request;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.litesuits.http.data.HttpStatus;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.request.content.HttpBody;
import com.litesuits.http.request.param.HttpMethods;
import com.litesuits.http.response.Response;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class JsonRequest<T> {
    private final String url;
    private final Type resultType;
    private HttpMethods method = HttpMethods.Get;
    private HttpListener<T> listener;
    private String charSet = "UTF-8";
    private final Map<String, String> headers = new LinkedHashMap<>();
    private HttpBody body;

    public JsonRequest(String url, Type resultType) {
        this.url = url;
        this.resultType = resultType;
    }

    public void setMethod(HttpMethods method) {
        this.method = method;
    }

    public void setHttpListener(HttpListener<T> listener) {
        this.listener = listener;
    }

    public void setCharSet(String charSet) {
        this.charSet = charSet;
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    public void addHeader(Map<String, String> headers) {
        if (headers != null) this.headers.putAll(headers);
    }

    public void setHttpBody(HttpBody body) {
        this.body = body;
    }

    /** Sends the request and blocks until the reply is read; called by LiteHttp off the main thread. */
    public void execute(int connectTimeout, int readTimeout) {
        HttpStatus status = null;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(connectTimeout);
            conn.setReadTimeout(readTimeout);
            conn.setRequestMethod(method.name().toUpperCase(Locale.ROOT));
            byte[] out = body == null ? null : body.getBytes(charSet);
            if (out != null) conn.setRequestProperty("Content-Type", body.getContentType(charSet));
            for (Map.Entry<String, String> h : headers.entrySet()) conn.setRequestProperty(h.getKey(), h.getValue());
            if (out != null) {
                conn.setDoOutput(true);
                conn.setFixedLengthStreamingMode(out.length);
                try (OutputStream os = conn.getOutputStream()) {
                    os.write(out);
                }
            }
            int code = conn.getResponseCode();
            status = new HttpStatus(code);
            boolean ok = code >= 200 && code < 300;
            String raw = read(ok ? conn.getInputStream() : conn.getErrorStream());
            if (!ok) {
                deliver(null, new HttpException("HTTP " + code, null), status);
                return;
            }
            T data = raw.isEmpty() ? null : new Gson().<T>fromJson(raw, resultType);
            deliver(data, null, status);
        } catch (Exception e) {
            deliver(null, new HttpException(e.toString(), e), status);
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

    private String read(InputStream in) throws java.io.IOException {
        if (in == null) return "";
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try (InputStream is = in) {
            byte[] b = new byte[8192];
            for (int n; (n = is.read(b)) != -1; ) buf.write(b, 0, n);
        }
        return new String(buf.toByteArray(), charSet);
    }

    private void deliver(final T data, final HttpException e, final HttpStatus status) {
        final Response<T> response = () -> status;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (e == null) listener.onSuccess(data, response);
            else listener.onFailure(e, response);
        });
    }
}
