/*
 * Holds HttpMethod; sendSync passes the constant's name, so POST becomes the request method.
 */
package com.galnefen.common.xutils.http.client;

/**
 * HTTP 请求
 */
public class HttpRequest {

    public static enum HttpMethod {
        POST
    }
}
