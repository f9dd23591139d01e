// Stand-in for the LiteHttp library (com.litesuits.http), which no registry serves.
// The reply to a request: getHttpStatus() is null when no HTTP reply came, else the reply's status.
package com.litesuits.http.response;

import com.litesuits.http.data.HttpStatus;

public interface Response<T> {
    HttpStatus getHttpStatus();
}
