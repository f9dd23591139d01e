// Stand-in for the LiteHttp library (com.litesuits.http), which no registry serves.
// The HTTP status code of a reply.
package com.litesuits.http.data;

public class HttpStatus {
    private final int code;

    public HttpStatus(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
