/*
 * Immutable holder of one request's URL, set once at construction.
 */
package com.fennenor.traffic.fever.racing.utils.http;

public class Request {
    private final String url;

    public Request(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
