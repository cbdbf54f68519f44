/*
 * Drives ad tracking for a live stream from timed metadata. onTimedMetadata matches each item's
 * content against advert IDs in adBreaks, then starts or ends adverts and breaks, and each of
 * those queues tracking reports through reportsManager. The current advert and break,
 * currentMetadata, pendingMetadata, historicalMetadata and inAdBreak are shared between these
 * methods and are changed under the session's monitor. A single-thread scheduler runs at most one
 * watchdog, which ends the advert or the break if metadata stops arriving. Each accepted metadata
 * item re-arms it, pausing and buffering cancel it, and resuming or ending buffering re-arms it.
 */
package com.velnodex.admanagement;

import com.velnodex.admanagement.internal.UrlPoller;
import com.velnodex.admanagement.util.YoLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class SessionLive extends Session
{
    /**
     * Start metadata whose matching end arrived before its advert was known, kept only when
     * historicalBeaconsEnabled; fireHistoricalBeacons replays it and endAdBreak clears it.
     */
    public final ArrayList<TimedMetadata> historicalMetadata = new ArrayList<TimedMetadata>();

    /**
     * How an advert ended: PLAYED_OUT sends timeline events up to its full duration, and
     * NEW_ADVERT_STARTING keeps the running watchdog and schedules no break watchdog.
     */
    public enum AdvertStatus {PLAYED_OUT, NOT_PLAYED_OUT, NEW_ADVERT_STARTING}

    /**
     * Runs every watchdog; shutdown sets it to null, so both schedule methods check for null and
     * then do nothing.
     */
    public ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
    /**
     * At most one watchdog is pending, because each schedule method cancels the previous one
     * first.
     */
    public ScheduledFuture watchdogFuture;
    public UrlPoller analyticPoller;
    public String analyticsUrl;
    public String streamInfo;

    /**
     * Last accepted metadata item; it is used for the duplicate check and as the reference for the
     * sequence test in onTimedMetadata.
     */
    public TimedMetadata currentMetadata;
    /**
     * Start metadata for an advert not found in any break; while it is set, every known-advert
     * item fails the sequence test and takes the out-of-sequence path.
     */
    public TimedMetadata pendingMetadata;
    /**
     * Makes startAdBreak and endAdBreak act once per break, whatever order they are called in.
     */
    public boolean inAdBreak;

    /**
     * Used in three places: the watchdog length for END-segment metadata, the break watchdog
     * length, and the slack added in isFillerExpired.
     */
    public int endTimeout = 2700; // milliseconds

    /**
     * Runs on the scheduler thread; isAdBreakEnd records which kind of schedule created it.
     */
    public class MetadataWatchdog implements Runnable
    {
        public final boolean isAdBreakEnd;

        public MetadataWatchdog(final boolean isAdBreakEnd)
        {
            this.isAdBreakEnd = isAdBreakEnd;
        }

        @Override
        public final void run()
        {

            YoLog.logChunkedMessage("Watchdog timer expired before metadata was received");

            // An advert watchdog with nothing pending and an advert current ends only the advert;
            // a break watchdog, or an advert watchdog while start metadata is still waiting for a
            // poll or with no advert current, ends the whole break.
            if (!isAdBreakEnd && pendingMetadata == null && getAdvert() != null)
            {
                endAdvert(AdvertStatus.NOT_PLAYED_OUT);
            }
            else
            {
                endAdBreak();
            }
        }
    }

    public SessionLive(Session.SessionProperties properties)
    {
        super(properties);
    }

    /** Starts a live session from the stream URL on the session executor; the listener gets the result. */
    public static void create(String url, Session.SessionProperties properties, EventListener<Session> listener)
    {
        executor.execute(new SessionTask(0, properties, url, listener));
    }

    @Override
    public final synchronized void shutdown()
    {
        // The watchdog is cancelled before the scheduler shuts down, and both pollers and the
        // scheduler are set to null, so a repeated shutdown skips them.
        super.shutdown();

        cancelWatchdog();

        if (analyticPoller != null)
        {
            analyticPoller.shutdown();
            analyticPoller = null;

            YoLog.logIfLevel(2, "Analytic poller cancelled");
        }

        if (scheduler != null)
        {
            scheduler.shutdown();
            scheduler = null;

            YoLog.logIfLevel(2, "ScheduledExecutorService shutdown");
        }
    }

    public final synchronized void cancelWatchdog()
    {
        if (watchdogFuture != null)
        {
            // Passing false lets a watchdog that is already running finish rather than
            // interrupting it.
            watchdogFuture.cancel(false);
            watchdogFuture = null;

            YoLog.logIfLevel(2, "Cancelled watchdog timer");
        }
    }

    /**
     * Replaces any pending watchdog with one that ends the whole break after the given delay.
     */
    public final synchronized void scheduleAdBreakWatchdog(int milliseconds)
    {
        cancelWatchdog();

        if (scheduler != null)
        {
            watchdogFuture = scheduler.schedule(new MetadataWatchdog(true), milliseconds, TimeUnit.MILLISECONDS);

            YoLog.logIfLevel(16, "Scheduled adbreak end watchdog timer: " + milliseconds + "ms");
        }
    }

    public final synchronized void scheduleAdvertWatchdog(TimedMetadata metadata)
    {
        cancelWatchdog();

        if (scheduler != null)
        {
            // The value is in milliseconds. END-segment metadata waits endTimeout (2700).
            // Otherwise the wait is max((seekTolerance + 1000) / 2, 2500): a seekTolerance of 3000
            // gives 2000, raised to 2500, and 7000 gives 4000.
            int seconds =
                (metadata != null && metadata.segmentType == TimedMetadata.TypeWithinSegment.END)
                    ? endTimeout
                    : Math.max((seekTolerance + 1000) >> 1, 2500);

            watchdogFuture = scheduler.schedule(new MetadataWatchdog(false), seconds, TimeUnit.MILLISECONDS);

            YoLog.logIfLevel(16, "Scheduled advert end watchdog timer: " + seconds + "ms");
        }
    }

    /**
     * Does nothing while inAdBreak is set. A null advert, as onTimedMetadata passes for unknown
     * adverts, makes findAdBreak return null, so listeners get a null break and no breakStart
     * report is queued.
     */
    public final synchronized void startAdBreak(Advert advert)
    {
        if (!inAdBreak)
        {
            inAdBreak = true;

            // find and set the current adBreak
            AdBreak adBreak = findAdBreak(advert);
            setAdBreak(adBreak);

            YoLog.logIfLevel(2, "AdBreak count: " + adBreaks.size());

            YoLog.logDebug("adbreakStart");
            reportsManager.notifyAdBreakEvent("start", adBreak);

            if (adBreak != null)
            {
                TrackingReport breakStartReport = adBreak.removeTrackingReport("breakStart");
                ReportsManager.ReportingParams params = new ReportsManager.ReportingParams(playhead);
                reportsManager.queueReport(breakStartReport, params);
            }
        }
    }

    /**
     * Does nothing unless inAdBreak is set. It queues breakEnd before clearing the flag, then
     * notifies listeners, removes the break and resets the advert, break and metadata state.
     */
    public final synchronized void endAdBreak()
    {
        if (inAdBreak)
        {
            AdBreak adBreak = getAdBreak();
            if (adBreak != null)
            {
                TrackingReport breakEndReport = adBreak.removeTrackingReport("breakEnd");
                ReportsManager.ReportingParams params = new ReportsManager.ReportingParams(playhead);
                reportsManager.queueReport(breakEndReport, params);
            }

            inAdBreak = false;

            YoLog.logDebug("adbreakEnd");
            reportsManager.notifyAdBreakEvent("end", null);

            if (!adBreaks.isEmpty())
            {
                // The current break is removed by identity, as onTimedMetadata may already have
                // dropped it; with no current break the first break is removed.
                if (adBreak != null)
                {
                    adBreaks.remove(adBreak);
                }
                else
                {
                    adBreaks.remove(0);
                }

                YoLog.logIfLevel(2, "Removed AdBreak, remaining: " + adBreaks.size());
            }

            // With currentMetadata cleared, the next known-advert metadata passes the sequence
            // test through its existingMetadata == null branch.
            currentMetadata = null;
            pendingMetadata = null;
            historicalMetadata.clear();

            setAdvert(null);
            setAdBreak(null);
        }
    }

    /**
     * Records the playhead as the advert's offset, which isFillerExpired and the timeline offsets
     * later measure from. It then ends any current advert without a break watchdog and enters a
     * break if none is active.
     */
    public final synchronized void startAdvert(Advert advert, long playhead)
    {
        advert.offset = playhead;

        endAdvert(AdvertStatus.NEW_ADVERT_STARTING);
        startAdBreak(advert);

        // startAdBreak skips setting a break while already inAdBreak, so the break that holds this
        // advert is looked up and set again here.
        AdBreak adBreak = findAdBreak(advert);
        setAdBreak(adBreak);

        // With no break holding the advert, it returns without setting it as current, so no start
        // event or report is sent.
        if (getAdBreak() == null)
        {
            YoLog.logChunked("*** AdBreak is NULL ***");
            return;
        }

        setAdvert(advert);

        if (advert.filler)
        {
            YoLog.logIfLevel(16, "Filler advert, duration: " + advert.getDuration());
        }

        YoLog.logDebug("advertStart");
        reportsManager.notifyAdvertEvent("start", advert);

        sendPendingReport();

        // Sends timeline events for an offset of 5 right after the start.
        sendTimelineEvents(5L);
    }

    /**
     * Does nothing when no advert is current.
     */
    public final synchronized void endAdvert(AdvertStatus status)
    {
        if (getAdvert() != null)
        {
            if (status != AdvertStatus.NEW_ADVERT_STARTING)
            {
                // NEW_ADVERT_STARTING leaves the watchdog running, because startAdvert follows at
                // once and the next metadata re-arms it.
                cancelWatchdog();
            }
            else
            {
                YoLog.logIfLevel(16, "onAdvertEnd(): new ad starting, not firing adbreak watchdog timer");
            }

            if (status == AdvertStatus.PLAYED_OUT)
            {
                sendTimelineEvents(getAdvert().getDuration());
            }
            else
            {
                YoLog.logChunkedMessage("Advert did not play out: ending now");

                // An advert that did not play out sends no timeline events to its end, and its
                // progressEvents map is emptied.
                getAdvert().progressEvents.clear();
            }

            // Adverts with viewed still true are treated as not yet played: the loop below and
            // onTimedMetadata's search both depend on this flag.
            getAdvert().viewed = false;

            YoLog.logDebug("advertEnd");
            reportsManager.notifyAdvertEvent("end", null);

            setAdvert(null);

            // Example: a break holds A and B, and A ends while B.viewed is still true. The break
            // stays open and a break watchdog of endTimeout is scheduled, unless a new advert is
            // starting.
            boolean adBreakFinished = true;
            for (Advert thisAdvert : getAdBreak().adverts)
            {
                if (thisAdvert.viewed)
                {
                    adBreakFinished = false;
                    break;
                }
            }

            if (adBreakFinished)
            {
                endAdBreak();
            }
            else if (status != AdvertStatus.NEW_ADVERT_STARTING)
            {
                scheduleAdBreakWatchdog(endTimeout);
            }
        }
    }

    /**
     * For each historical item, finds the advert in the current break whose adId equals the item's
     * content. It queues the report of every one of that advert's progress events, using its
     * offset, asset URI and cache, and then passes those event keys to removeTrackingSchedule.
     */
    public final synchronized void fireHistoricalBeacons()
    {
        AdBreak adBreak = getAdBreak();

        if (adBreak != null)
        {
            for (TimedMetadata timedMetadata : historicalMetadata)
            {
                String advertId = timedMetadata.content;

                Advert advertFound = null;
                for (Advert advert : adBreak.adverts)
                {
                    if (advert.adId.equals(advertId))
                    {
                        advertFound = advert;
                        break;
                    }
                }

                if (advertFound != null)
                {
                    YoLog.logIfLevel(8, "Firing Beacons for historical advert: " + advertId);

                    ReportsManager.ReportingParams params =
                        new ReportsManager.ReportingParams(this.playhead, advertFound.offset, advertFound.linearCreative.assetUri, Collections.unmodifiableMap(advertFound.cache));

                    ArrayList<Integer> firedEvents = new ArrayList<Integer>();

                    for (Map.Entry<Integer, String> entry : Collections.unmodifiableMap(advertFound.progressEvents).entrySet())
                    {
                        firedEvents.add(entry.getKey());
                        TrackingReport breaconReport = advertFound.linearCreative.getTrackingReport(entry.getValue());
                        if (breaconReport != null)
                        {
                            YoLog.logIfLevel(8, "Firing Beacons(s) for event: " + entry.getValue());

                            reportsManager.queueReport(breaconReport, params);
                        }
                    }

                    removeTrackingSchedule(firedEvents);
                }
            }
        }

        // The list is cleared even when no break is current, so unmatched history is dropped.
        historicalMetadata.clear();
    }

    @Override
    public final synchronized void endBuffering()
    {
        // buffering is read before super.endBuffering runs. The watchdog that startBuffering
        // cancelled is re-armed, at the default advert length when an advert is current, or as a
        // break watchdog when only a break is.
        if (buffering)
        {
            if (getAdvert() != null)
            {
                scheduleAdvertWatchdog(null);
            }
            else if (getAdBreak() != null)
            {
                scheduleAdBreakWatchdog(endTimeout);
            }
        }

        super.endBuffering();
    }

    @Override
    public final synchronized void pausePlayback()
    {
        super.pausePlayback();

        cancelWatchdog();
    }

    @Override
    public final synchronized void resumePlayback()
    {
        // Re-arms only when neither playing nor buffering, which is the state after pausePlayback;
        // resuming while buffering leaves the watchdog to endBuffering.
        if (!playing && !buffering)
        {
            if (getAdvert() != null)
            {
                scheduleAdvertWatchdog(null);
            }
            else if (getAdBreak() != null)
            {
                scheduleAdBreakWatchdog(endTimeout);
            }
        }

        super.resumePlayback();
    }

    @Override
    public final synchronized void startBuffering()
    {
        super.startBuffering();

        cancelWatchdog();
    }

    @Override
    public final synchronized void handlePlaybackStart()
    {
        // A second start, or a start before the session result is INITIALISED, is logged and
        // ignored, so the analytic poller is started at most once per successful start.
        if (playing)
        {
            YoLog.logChunkedMessage("Reporting START when start has already been reported");
            return;
        }

        if (sessionResult != SessionResult.INITIALISED)
        {
            YoLog.logChunkedMessage("Reporting START when session is not initialised");
            return;
        }

        startPlayback();

        analyticPoller.start(true);
    }

    @Override
    public final synchronized void onTimedMetadata(final TimedMetadata metadata)
    {
        YoLog.logIfLevel(16,
            "(Session:" + Integer.toHexString(System.identityHashCode(this)) + ") Received metadata: " + metadata + ", timestamp: " + metadata.createdTime);

        // Both guards return before the watchdog is re-armed, so metadata received while paused or
        // buffering leaves it cancelled.
        if (buffering)
        {
            YoLog.logChunkedMessage("Playback buffering - should not be receiving timed metadata");
            return;
        }

        if (!playing)
        {
            YoLog.logChunkedMessage("Playback not playing - should not be receiving timed metadata");
            return;
        }

        // The watchdog is re-armed before the duplicate check, so repeated metadata still keeps
        // the advert or break alive.
        scheduleAdvertWatchdog(metadata);

        if (metadata.matches(currentMetadata))
        {
            YoLog.logIfLevel(16, "Duplicate metadata: " + metadata);
            return;
        }

        final String advertId = metadata.content;
        Advert newAdvert = null;

        synchronized (this)
        {
            if (!adBreaks.isEmpty())
            {
                // Scans the breaks in order for the first advert whose adId equals the content and
                // whose viewed flag is still true. Each advert passed over before that match, and
                // every advert when none matches, has viewed cleared.
                int breakIndex = -1;

                oldBreaks:
                for (int i = 0; i < adBreaks.size(); i++)
                {
                    for (Advert advert : Collections.unmodifiableList(adBreaks.get(i).adverts))
                    {
                        if (advert.adId.equals(advertId) && advert.viewed)
                        {
                            breakIndex = i;
                            newAdvert = advert;
                            break oldBreaks;
                        }
                        else
                        {
                            advert.viewed = false;
                        }
                    }
                }

                // Breaks before the matching one are discarded. A match in break 2 removes breaks
                // 0 and 1, while a match in break 0 removes nothing.
                if (breakIndex > 0)
                {
                    adBreaks.subList(0, breakIndex).clear();
                }
            }
        }

        // No matching advert in the ad breaks.
        if (newAdvert == null)
        {
            // Start metadata for an unknown advert is held as pending, currentMetadata is cleared,
            // and the analytic poller is asked to poll.
            if (metadata.isSegmentStart())
            {
                YoLog.logIfLevel(16, "FIRST pending metadata for advert: " + advertId);

                pendingMetadata = metadata;
                currentMetadata = null;

                if (analyticPoller != null)
                {
                    analyticPoller.requestPoll();
                }
            }
            else if (metadata.isSegmentEnd())
            {
                // End metadata for an unknown advert moves the pending start into
                // historicalMetadata, but only when historical beacons are enabled; otherwise the
                // pending item stays.
                if (properties.historicalBeaconsEnabled)
                {
                    if (pendingMetadata != null)
                    {
                        YoLog.logIfLevel(16, "LAST pending metadata for advert: " + advertId + ", moving to historical list");

                        historicalMetadata.add(pendingMetadata);
                        pendingMetadata = null;
                    }
                }
            }

            // Enters break state even without a known break; endAdBreak then removes the first
            // break, if any.
            startAdBreak(null);
        }

        // The advert is part of the AdBreak playlist.
        else
        {
            TimedMetadata existingMetadata = currentMetadata;
            // Accepted when nothing is pending and any of these holds: no current item; the same
            // content with a higher index; the same index with a later segment type; both
            // mid-segment with a larger offset; or different content at a segment start. Example:
            // current X index 3 MID offset 10, then X index 3 MID offset 15 is accepted, while X
            // index 2 goes out of sequence.
            if (pendingMetadata == null &&
                (existingMetadata == null ||
                metadata.content.equals(existingMetadata.content) &&
                    (metadata.index - existingMetadata.index > 0 ||
                        metadata.index - existingMetadata.index == 0 &&
                            (metadata.segmentType.isAfter(existingMetadata.segmentType) ||
                                metadata.segmentType.isMidWith(existingMetadata.segmentType) &&
                                    metadata.offset > existingMetadata.offset)) ||
                    !metadata.content.equals(existingMetadata.content) &&
                        metadata.isSegmentStart()))
            {
                currentMetadata = metadata;

                Advert currentAdvert = getAdvert();

                if (metadata.isSegmentStart())
                {
                    startAdvert(newAdvert, metadata.playhead);
                }
                else
                {
                    if (metadata.isSegmentEnd())
                    {
                        if (currentAdvert != null)
                        {
                            // A non-filler advert ends as played out on its end metadata. A filler
                            // advert ends only once isFillerExpired holds, and otherwise keeps
                            // running.
                            if (!currentAdvert.filler || isFillerExpired(currentAdvert, metadata))
                            {
                                endAdvert(AdvertStatus.PLAYED_OUT);
                            }
                        }
                    }
                    // in-segment metadata
                    else
                    {
                        if (currentAdvert != null)
                        {
                            if (metadata.segmentType == TimedMetadata.TypeWithinSegment.END &&
                                currentAdvert.filler &&
                                isFillerExpired(currentAdvert, metadata))
                            {
                                YoLog.logIfLevel(16, "Filler expired, ending advert and break");
                                endAdvert(AdvertStatus.PLAYED_OUT);
                            }
                            else
                            {
                                // The offset passed is the elapsed time since the advert's start
                                // playhead, clamped at zero.
                                sendTimelineEvents(Math.max(metadata.playhead - currentAdvert.offset, 0L));
                            }
                        }
                        else
                        {
                            // Known-advert metadata with no current advert only opens the break;
                            // the advert itself starts on start metadata.
                            startAdBreak(newAdvert);
                        }
                    }
                }
            }
            // Out of sequence
            else
            {
                if (pendingMetadata != null)
                {
                    YoLog.logIfLevel(16, "Pending metadata");
                }

                YoLog.logIfLevel(16, "Metadata out of sequence");

                // Out-of-sequence metadata still becomes current, so later items are tested
                // against it and pending start data is discarded.
                pendingMetadata = null;
                currentMetadata = metadata;

                Advert currentAdvert = getAdvert();
                if (currentAdvert == null)
                {
                    if (metadata.isSegmentStart())
                    {
                        startAdvert(newAdvert, metadata.playhead);
                    }
                    else
                    {
                        // A mid- or end-segment item with no advert running arms a break watchdog,
                        // which ends the break if nothing else arrives.
                        scheduleAdBreakWatchdog(endTimeout);
                    }
                }
                else if (!currentAdvert.adId.equals(newAdvert.adId))
                {
                    // A different advert has appeared mid-sequence: the current one ends as not
                    // played out, and the new one starts only on start metadata.
                    endAdvert(AdvertStatus.NOT_PLAYED_OUT);

                    if (metadata.isSegmentStart())
                    {
                        startAdvert(newAdvert, metadata.playhead);
                    }
                    else if (metadata.isSegmentEnd() || (newAdvert.filler && metadata.segmentType == TimedMetadata.TypeWithinSegment.END && isFillerExpired(newAdvert, metadata)))
                    {
                        // The new advert ends or has expired without ever being started, so it is
                        // marked done, and the break closes if no advert in it still has viewed
                        // set.
                        newAdvert.viewed = false;

                        boolean adBreakFinished = true;
                        for (Advert thisAdvert : findAdBreak(newAdvert).adverts)
                        {
                            if (thisAdvert.viewed)
                            {
                                adBreakFinished = false;
                                break;
                            }
                        }

                        if (adBreakFinished)
                        {
                            endAdBreak();
                        }
                    }
                }
            }
        }
    }

    /**
     * Example: offset 10000, playhead 25000 and endTimeout 2700 give 17700, which is at least a
     * duration of 17000, so the filler counts as expired; endTimeout lets it end that much early.
     */
    public final boolean isFillerExpired(Advert advert, TimedMetadata metadata)
    {
        YoLog.logIfLevel(16, "(FILLER CHECK) Ad duration:" + advert.getDuration() + ", elapsed: " + (metadata.playhead - advert.offset + endTimeout));

        return (metadata.playhead - advert.offset + endTimeout) >= advert.getDuration();
    }

    /**
     * Returns the first break, in list order, that holds an advert with the same adId; it returns
     * null for a null advert, an empty list or no match.
     */
    public final AdBreak findAdBreak(Advert advert)
    {
        AdBreak adBreak = null;

        if (null != advert && !adBreaks.isEmpty())
        {
            for (AdBreak thisAdBreak : adBreaks)
            {
                for (Advert testAdvert : thisAdBreak.adverts)
                {
                    if (testAdvert.adId.equals(advert.adId))
                    {
                        adBreak = thisAdBreak;
                        break;
                    }
                }

                if (adBreak != null)
                {
                    break;
                }
            }
        }

        return adBreak;
    }
}
