// Stand-in for the LiteHttp library (com.litesuits.http), which no registry serves.
// Callbacks of a request, called on the main thread; both do nothing unless overridden.
package com.litesuits.http.listener;

import com.litesuits.http.exception.HttpException;
import com.litesuits.http.response.Response;

public abstract class HttpListener<Data> {
    public HttpListener() {
    }

    public void onSuccess(Data data, Response<Data> response) {
    }

    public void onFailure(HttpException e, Response<Data> response) {
    }
}
