// Stand-in for the velmenix pulse SDK (not served by any registry here): only the members this app calls.
package com.velmenix.pulse;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * GET requests of the SDK on a background thread. A timeout is reported as error -1001 of domain
 * "Request", any other failure or a non-2xx status as an error with that status (0 when none).
 */
class Request {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public final LogDispatcher logDispatcher;
    public final LogItem.Source source;
    public ArrayList<URL> requestedUrls;

    public Request(LogDispatcher logDispatcher, LogItem.Source source) {
        this.logDispatcher = logDispatcher;
        this.source = source;
    }

    public void send(final URL url, final float timeoutSeconds, final HTTPRequest.ResponseCallback callback) {
        EXECUTOR.execute(() -> {
            int status = 0;
            try {
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                int timeoutMs = Math.max(1, Math.round(timeoutSeconds * 1000));
                connection.setConnectTimeout(timeoutMs);
                connection.setReadTimeout(timeoutMs);
                status = connection.getResponseCode();
                if (status < 200 || status >= 300) {
                    callback.onError(new Error("Request", status, "HTTP status " + status + " for " + url));
                    return;
                }
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                try (InputStream in = connection.getInputStream()) {
                    byte[] buffer = new byte[8192];
                    for (int read; (read = in.read(buffer)) != -1; ) {
                        body.write(buffer, 0, read);
                    }
                }
                callback.onResponse(body.toString("UTF-8"));
            } catch (SocketTimeoutException e) {
                callback.onError(new Error("Request", -1001, "Request timed out."));
            } catch (Exception e) {
                callback.onError(new Error("Request", status, String.valueOf(e.getMessage())));
            }
        });
    }
}
