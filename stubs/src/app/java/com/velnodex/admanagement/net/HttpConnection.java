// Stand-in for the velnodex admanagement SDK (not served by any registry here): only the members this app calls.
package com.velnodex.admanagement.net;

import com.velnodex.admanagement.Constant;
import com.velnodex.admanagement.Event;
import com.velnodex.admanagement.EventListener;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Plain GET requests; the response (or the transport error) goes to the listener as the event payload. */
public final class HttpConnection {
    private static final ExecutorService SENDER = Executors.newCachedThreadPool();

    private HttpConnection() {
    }

    /** The URL, or null when it is malformed. */
    public static URL toUrl(String url) {
        try {
            return new URL(url);
        } catch (MalformedURLException e) {
            return null;
        }
    }

    /** Runs the request on a background thread; a null listener drops the response. */
    public static void send(final HttpRequest request, final EventListener listener) {
        SENDER.execute(() -> execute(request, listener));
    }

    /** Runs the request on the calling thread and hands the response to the listener. */
    public static void execute(HttpRequest request, EventListener listener) {
        HttpResponse response = request(request);
        if (listener != null) {
            listener.handle(new Event<>(response));
        }
    }

    private static HttpResponse request(HttpRequest request) {
        URL url = toUrl(request.b);
        if (url == null) {
            return new HttpResponse(Constant.ResponseErrorCode.ERR_MALFORMED_URL, 0, "Malformed URL");
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(request.c);
            connection.setReadTimeout(request.c);
            for (Map.Entry<?, ?> header : ((Map<?, ?>) request.a).entrySet()) {
                connection.setRequestProperty(String.valueOf(header.getKey()), String.valueOf(header.getValue()));
            }
            int status = connection.getResponseCode();
            InputStream body = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            if (body == null) {
                return new HttpResponse(status, connection.getResponseMessage());
            }
            return new HttpResponse(connection.getHeaderFields(), body, status, connection.getResponseMessage());
        } catch (UnknownHostException e) {
            return new HttpResponse(Constant.ResponseErrorCode.ERR_UNRESOLVABLE_HOST, 0, e.getMessage());
        } catch (SocketTimeoutException e) {
            return new HttpResponse(Constant.ResponseErrorCode.ERR_READ_TIMEOUT, 0, e.getMessage());
        } catch (IOException e) {
            return new HttpResponse(Constant.ResponseErrorCode.ERR_CONNECTION_FAILED, 0, e.getMessage());
        }
    }
}
