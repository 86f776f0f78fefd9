/*
 * HTTP methods HttpConnection supports; name() becomes the request method.
 */
package com.zenvovan.keyboard.sdk.http;

public enum Method {
    GET,
    POST
}
