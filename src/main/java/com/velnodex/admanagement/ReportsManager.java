/*
 * Builds and fires tracking beacon URLs and passes ad break and advert notifications to registered
 * observers. A caller queues a TrackingReport with its ReportingParams; queueReport hands it to a
 * SessionTask on a single background thread, while sendReport expands each URL's macros from the
 * params, the clock and a random number, then sends one HTTP request per URL. Session properties
 * supply the secure flag and the request timeout used by every beacon.
 */
package com.velnodex.admanagement;

import com.velnodex.admanagement.net.HttpConnection;
import com.velnodex.admanagement.net.HttpRequest;
import com.velnodex.admanagement.util.ConversionUtils;
import com.velnodex.admanagement.util.YoLog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

class ReportsManager
{

    /**
     * A single worker thread, so queued tasks run one at a time in submission order.
     */
    public final ExecutorService executor;

    /**
     * Copy-on-write set: notification loops iterate over a snapshot, so adding or removing an
     * observer during a callback does not disturb the loop, and the same observer is held only
     * once.
     */
    public final CopyOnWriteArraySet<AnalyticEventObserver> observers;

    public final Session.SessionProperties sessionProperties;

    /**
     * Shared by every sendReport call to draw cache-busting numbers.
     */
    public final Random random;

    /**
     * Class constructor.
     *
     * @param sessionProperties
     *            session preferences
     */
    public ReportsManager(final Session.SessionProperties sessionProperties)
    {
        this.sessionProperties = sessionProperties;
        this.executor = Executors.newSingleThreadExecutor();
        this.observers = new CopyOnWriteArraySet<>();
        this.random = new Random();
    }

    /**
     * Sends a tracking report to the server immediately.
     *
     * @param trackingReport
     *            {@link TrackingReport}
     * @param data
     *            ReportingParams
     */
    public final void sendReport(final TrackingReport trackingReport, final ReportingParams data)
    {

        // Each URL in the report becomes a separate request with its own timestamp and cache-bust
        // value.
        for (final String url : trackingReport.urls)
        {
            // Timestamp with milliseconds and zone offset; a new formatter is built each time
            // because SimpleDateFormat keeps mutable state.
            String time = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US)
                    .format(new Date(System.currentTimeMillis()));
            long pt = data.playhead;
            String assetUri = data.assetUri;

            String playhead = ConversionUtils.formatTime(pt);
            long adPlayHeadValue = data.adPlayhead;
            // -1 means there is no ad break start, and it is sent literally rather than formatted.
            String adPlayhead = adPlayHeadValue == -1 ? "-1" : ConversionUtils.formatTime(adPlayHeadValue);
            // nextInt(100000000) yields 0 to 99999999, so after adding 10000000 the value lies
            // between 10000000 and 109999999, eight or nine digits.
            final String cacheBust = Integer.toString(this.random.nextInt(100000000) + 10000000);

            // The raw values are kept as defaults, so if UTF-8 encoding threw, the macros would
            // receive unencoded text.
            String encodedAssetUri = assetUri;
            String encodedTime = time;
            String encodedPlayhead = playhead;
            String encodedAdPlayhead = adPlayhead;

            try
            {
                encodedAssetUri = URLEncoder.encode(assetUri, "UTF-8");
                encodedTime = URLEncoder.encode(time, "UTF-8");
                encodedPlayhead = URLEncoder.encode(playhead, "UTF-8");
                encodedAdPlayhead = URLEncoder.encode(adPlayhead, "UTF-8");
            }
            catch (UnsupportedEncodingException e)
            {
            }

            // Each macro is matched both in brackets and in percent-encoded form, since a tracking
            // URL may arrive with its brackets already encoded; CONTENTPLAYHEAD and MEDIAPLAYHEAD
            // both take the content playhead.
            String beaconUrl = url.replace("[ASSETURI]", encodedAssetUri);
            beaconUrl = beaconUrl.replace("%5BASSETURI%5D", encodedAssetUri);
            beaconUrl = beaconUrl.replace("[CACHEBUSTING]", cacheBust);
            beaconUrl = beaconUrl.replace("%5BCACHEBUSTING%5D", cacheBust);
            beaconUrl = beaconUrl.replace("[TIMESTAMP]", encodedTime);
            beaconUrl = beaconUrl.replace("%5BTIMESTAMP%5D", encodedTime);
            beaconUrl = beaconUrl.replace("[CONTENTPLAYHEAD]", encodedPlayhead);
            beaconUrl = beaconUrl.replace("%5BCONTENTPLAYHEAD%5D", encodedPlayhead);
            beaconUrl = beaconUrl.replace("[MEDIAPLAYHEAD]", encodedPlayhead);
            beaconUrl = beaconUrl.replace("%5BMEDIAPLAYHEAD%5D", encodedPlayhead);
            beaconUrl = beaconUrl.replace("[ADPLAYHEAD]", encodedAdPlayhead);
            beaconUrl = beaconUrl.replace("%5BADPLAYHEAD%5D", encodedAdPlayhead);

            // Caller-supplied macros are inserted as given, without URL encoding, and are applied
            // before the catch-all below so they are not overwritten with -1.
            for (Map.Entry<String, String> item : data.params.entrySet())
            {
                beaconUrl = beaconUrl.replace(String.format("[%s]", item.getKey()), item.getValue());
                beaconUrl = beaconUrl.replace(String.format("%%5B%s%%5D", item.getKey()), item.getValue());
            }
            // Any macro left unresolved is replaced by -1
            beaconUrl = beaconUrl.replaceAll("\\[(.*?)]", "-1");
            // The lazy match stops at the first closing %5D, so "%5BA%5Dx%5BB%5D" becomes "-1x-1"
            // rather than a single -1.
            beaconUrl = beaconUrl.replaceAll("%5B(.*?)%5D", "-1");

            // String.replace changes every "http:" in the URL, including any inside query values.
            if (sessionProperties.secure)
            {
                beaconUrl = beaconUrl.replace("http:", "https:");
            }

            YoLog.logIfLevel(8, "Firing report url: " + beaconUrl);

            final HttpRequest report = new HttpRequest(sessionProperties.timeoutMs, beaconUrl, Constant.USER_AGENT);
            // No callback is passed, so the outcome of the request is not observed here.
            HttpConnection.send(report, null);
        }
    }

    /**
     * Adds a tracking report to the queue for transmission to the server.
     *
     * @param trackingReport
     *            {@link TrackingReport}
     * @param data
     *            ReportingParams
     */
    public final void queueReport(final TrackingReport trackingReport, final ReportingParams data)
    {

        // Null reports and reports without URLs are ignored and nothing is queued.
        if (trackingReport != null && !trackingReport.urls.isEmpty())
        {
            checkEventType(trackingReport.event);

            try
            {
                // If the executor rejects the task, the error is logged and the report is dropped.
                executor.execute(new SessionTask(2, this, trackingReport, data));
            }
            catch (final RejectedExecutionException e)
            {
                YoLog.logChunked("Unable to execute fire beacon task for report:" + e.getMessage());
            }

        }
    }

    /**
     * Notifies {@link #observers} of an ad break event.
     *
     * @param event
     *            notification to send.
     * @param adBreak
     *            {@link AdBreak} the event occurred in
     */
    public final void notifyAdBreakEvent(final String event, final AdBreak adBreak)
    {

        // Only "start" and "end" are acted on; "end" triggers onContentEnd, and any other string
        // notifies no one.
        if ("start".equals(event))
        {
            for (final AnalyticEventObserver observer : observers)
            {
                observer.onBreakStart(adBreak);
            }
        }
        else if ("end".equals(event))
        {
            for (final AnalyticEventObserver observer : observers)
            {
                observer.onContentEnd();
            }
        }
    }

    /**
     * Notifies {@link #observers} of an ad event.
     *
     * @param event
     *            notification to send.
     * @param advert
     *            {@link Advert} the event occurred in
     */
    public final void notifyAdvertEvent(final String event, final Advert advert)
    {

        // "end" maps to onComplete; any value other than "start" or "end" does nothing.
        if ("start".equals(event))
        {
            for (final AnalyticEventObserver observer : observers)
            {
                observer.onAdvertStart(advert);
            }
        }
        else if ("end".equals(event))
        {
            for (final AnalyticEventObserver observer : observers)
            {
                observer.onComplete();
            }
        }
    }

    public final void checkEventType(String event)
    {
        int maxOccurrence = sessionProperties.retryCount;
        if (Arrays.asList(Constant.breakEvents).contains(event))
        {

        }
        else if (Arrays.asList(Constant.quartileEvents).contains(event))
        {

        }
    }

    /**
     * additional data/information for reporting.
     */
    public static class ReportingParams
    {

        public final long playhead;

        public final long adPlayhead;

        public final String assetUri;

        public final HashMap<String, String> params;

        public ReportingParams(long playhead)
        {
            // Passing -1 as the break start makes adPlayhead -1 and leaves the asset URI and
            // params empty.
            this(playhead, -1L, null, null);
        }

        public ReportingParams(long playhead, long breakStart, String assetUri, Map<String, String> params)
        {
            this.playhead = playhead;
            // adPlayhead is the offset into the break: playhead 65000 with breakStart 60000 gives
            // 5000, while any negative breakStart gives -1.
            this.adPlayhead = breakStart >= 0 ? playhead - breakStart : -1;
            this.assetUri = assetUri == null ? "" : assetUri;
            // The params are copied so later changes to the caller's map do not alter a queued
            // report; null becomes an empty map.
            this.params = params != null ? new HashMap<>(params) : new HashMap<String, String>();
        }

    }
}
