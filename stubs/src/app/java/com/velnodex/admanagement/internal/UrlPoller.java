// Stand-in for the velnodex admanagement SDK (not served by any registry here): only the members this app calls.
package com.velnodex.admanagement.internal;

import com.velnodex.admanagement.Constant;
import com.velnodex.admanagement.net.HttpConnection;
import com.velnodex.admanagement.net.HttpRequest;
import com.velnodex.admanagement.net.HttpResponse;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Polls the analytics URL every POLL_INTERVAL_MS on its own thread and hands each result to the
 * consumer; requestPoll asks for one poll right away.
 */
public final class UrlPoller {
    public static final int POLL_INTERVAL_MS = 5000;

    public final String url;
    public final PayloadConsumer consumer;
    public final int timeout;
    private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
    private ScheduledFuture<?> future;

    public UrlPoller(String url, PayloadConsumer consumer, int timeout) {
        this.url = url;
        this.consumer = consumer;
        this.timeout = timeout;
    }

    /** Starts polling; immediately polls once first when asked. */
    public synchronized void start(boolean immediately) {
        if (future == null && !scheduler.isShutdown()) {
            future = scheduler.scheduleWithFixedDelay(this::poll, immediately ? 0 : POLL_INTERVAL_MS, POLL_INTERVAL_MS, TimeUnit.MILLISECONDS);
        }
    }

    public synchronized void requestPoll() {
        if (!scheduler.isShutdown()) {
            scheduler.execute(this::poll);
        }
    }

    public synchronized void shutdown() {
        if (future != null) {
            future.cancel(false);
            future = null;
        }
        scheduler.shutdownNow();
    }

    private void poll() {
        HttpConnection.execute(new HttpRequest(timeout, url, Constant.USER_AGENT), event -> {
            HttpResponse response = (HttpResponse) event.payload;
            byte[] data = response.isSuccessful() ? response.getContent() : new byte[0];
            // A result may come late by up to one poll interval plus the request time.
            consumer.onAnalyticPollResult(response.statusCode, data, POLL_INTERVAL_MS + timeout);
        });
    }
}
