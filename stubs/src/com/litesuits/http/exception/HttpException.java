// Stand-in for the LiteHttp library (com.litesuits.http), which no registry serves.
// Why a request failed: no reply, a non-2xx status or an unreadable body.
package com.litesuits.http.exception;

public class HttpException extends Exception {
    public HttpException(String message, Throwable cause) {
        super(message, cause);
    }
}
