// Stand-in for the LiteHttp library (com.litesuits.http), which no registry serves.
// A request body: its bytes in the request's charset and its content type.
package com.litesuits.http.request.content;

public abstract class HttpBody {
    public abstract byte[] getBytes(String charSet) throws java.io.UnsupportedEncodingException;

    public abstract String getContentType(String charSet);
}
