/*
 * get hands execute to a shared cached thread pool and reports the result to the Callback; execute
 * is the blocking form, also called directly by ImgLoader. Each call opens its own connection,
 * reads the whole body into memory and disconnects.
 */
package com.fennenor.traffic.fever.racing.utils.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Asynchronous GET. A status other than 2xx is reported as a failure.
 */
public class HttpClient {
    /**
     * A cached pool creates threads as requests arrive and reuses idle ones, so concurrent get
     * calls do not wait on each other.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public static void get(final Request request, final Callback callback) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Response response;
                try {
                    response = execute(request);
                } catch (IOException e) {
                    callback.onFailure(request, e);
                    return;
                }
                callback.onResponse(response);
            }
        });
    }

    public static Response execute(Request request) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(request.getUrl()).openConnection();
        // A timeout is an IOException, so get reports it through onFailure.
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(15000);
        try {
            int code = conn.getResponseCode();
            // Integer division keeps the hundreds digit: 204 gives 2 and passes, while 304 gives 3
            // and throws.
            if (code / 100 != 2) throw new IOException("HTTP " + code + " " + request.getUrl());
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
                return new Response(code, out.toByteArray());
            }
        } finally {
            conn.disconnect();
        }
    }
}
