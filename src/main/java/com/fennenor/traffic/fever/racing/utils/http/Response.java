/*
 * Holds one response's status code and raw body bytes in public final fields set at construction.
 */
package com.fennenor.traffic.fever.racing.utils.http;

public class Response {
    public final int code;
    public final byte[] responseContent;

    public Response(int code, byte[] responseContent) {
        this.code = code;
        this.responseContent = responseContent;
    }
}
