// Stand-in for the LiteHttp library (com.litesuits.http), which no registry serves.
// A body holding the JSON of an object, made with a plain Gson ("null" for null).
package com.litesuits.http.request.content;

import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;

public class JsonBody extends HttpBody {
    private final String json;

    public JsonBody(Object param) {
        json = new Gson().toJson(param);
    }

    @Override
    public byte[] getBytes(String charSet) throws UnsupportedEncodingException {
        return json.getBytes(charSet);
    }

    @Override
    public String getContentType(String charSet) {
        return "application/json; charset=" + charSet;
    }
}
