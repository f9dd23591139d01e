// Stand-in for the LiteHttp library (com.litesuits.http), which no registry serves.
// The HTTP method of a request; its name in upper case is sent.
package com.litesuits.http.request.param;

public enum HttpMethods {
    Get, Post, Put, Delete
}
