/*
 * Both methods run on HttpClient's pool thread, never the UI thread, so handlers must post any UI
 * work.
 */
package com.fennenor.traffic.fever.racing.utils.http;

import java.io.IOException;

/**
 * Result of an HttpClient call, on a worker thread.
 */
public interface Callback {
    void onFailure(Request request, IOException e);

    void onResponse(Response response);
}
