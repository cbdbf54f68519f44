/*
 * Tracks ads on a seekable stream by playhead position rather than metadata. A break covers
 * startTime to startTime + duration, and adverts are found by position within it. handleHeartbeat
 * runs on each playhead update: it first settles a pending seek through handlePostSeek, then
 * either follows the playhead inside the current break or checks for breaks being entered.
 * Transitions always end the advert before closing the break, and start the break before its
 * advert. Seeks clear viewed on adverts skipped into or away from, so startAdvert and endAdvert
 * send no beacons for them.
 */
package com.velnodex.admanagement;

import com.velnodex.admanagement.util.YoLog;

import java.util.Iterator;
import java.util.List;

public abstract class SessionSeekable extends Session
{
    public SessionSeekable(SessionProperties sessionProperties)
    {
        super(sessionProperties);
    }

    /**
     * Set by a subclass when a seek-like player event occurs, and consumed by the next heartbeat.
     */
    public boolean seekPending;

    public final synchronized void handleHeartbeat(long playhead)
    {
        YoLog.logIfLevel(16, "handleHeartbeat (playhead:" + playhead + ")");

        if (seekPending)
        {
            // The seek is resolved against the old break state before the playhead and break
            // transitions below are applied.
            handlePostSeek(playhead);
            seekPending = false;
        }

        // The inherited previousPlayhead, read before playhead is overwritten, marks the start of
        // the window checkBreakCrossing tests.
        final long thePrevious = previousPlayhead;
        this.playhead = playhead;

        if (getAdBreak() != null)
        {
            handleBreakPlayhead(playhead);
        }
        else
        {
            checkBreakCrossing(thePrevious, playhead);
        }
    }

    /**
     * The range is half-open: a break at 60000 with duration 30000 contains 60000 but not 90000.
     * Zero-duration breaks never match here and are handled by checkBreakCrossing.
     */
    public final synchronized AdBreak findAdBreakAt(long playhead)
    {
        AdBreak adBreak = null;

        for (AdBreak ab : adBreaks)
        {
            if (ab.startTime <= playhead && playhead < ab.startTime + ab.duration)
            {
                adBreak = ab;
                break;
            }
        }

        return adBreak;
    }

    /**
     * Queues breakEnd only when a break is current, but always notifies listeners and clears the
     * break.
     */
    public final void closeAdBreak()
    {
        synchronized (this)
        {
            AdBreak adBreak = getAdBreak();

            if (adBreak != null)
            {
                reportsManager.checkEventType("breakEnd");
                TrackingReport breakEndReport = adBreak.removeTrackingReport("breakEnd");
                ReportsManager.ReportingParams params = new ReportsManager.ReportingParams(playhead);
                reportsManager.queueReport(breakEndReport, params);
            }

            YoLog.logDebug("adbreakEnd");
            reportsManager.notifyAdBreakEvent("end", null);

            setAdBreak(null);
        }
    }

    /**
     * Does nothing if a break is already current. adBreak must be non-null, because its tracking
     * report is read unconditionally.
     */
    public final void startAdBreak(AdBreak adBreak)
    {
        synchronized (this)
        {
            if (getAdBreak() != null)
            {
                return;
            }

            setAdBreak(adBreak);

            YoLog.logDebug("adbreakStart");
            reportsManager.notifyAdBreakEvent("start", getAdBreak());

            reportsManager.checkEventType("breakStart");
            TrackingReport breakStartReport = adBreak.removeTrackingReport("breakStart");
            ReportsManager.ReportingParams params = new ReportsManager.ReportingParams(playhead);
            reportsManager.queueReport(breakStartReport, params);
        }
    }

    /**
     * Only an advert still marked viewed gets timeline events for offset + duration; viewed is
     * then cleared either way.
     */
    public final void endAdvert()
    {
        synchronized (this)
        {
            Advert advert = getAdvert();

            if (advert != null && advert.viewed)
            {
                sendTimelineEvents(advert.offset + advert.getDuration());
            }

            if (advert != null)
            {
                advert.viewed = false;
            }

            YoLog.logDebug("advertEnd");
            reportsManager.notifyAdvertEvent("end", null);

            setAdvert(null);
        }
    }

    /**
     * Does nothing while an advert is current. A null advert is still set and announced, but
     * beacons are sent only for an advert with viewed still set, so an advert a seek marked as
     * skipped gets the start event and no reports.
     */
    public final void startAdvert(Advert advert)
    {
        synchronized (this)
        {
            if (getAdvert() != null)
            {
                return;
            }

            setAdvert(advert);

            YoLog.logDebug("advertStart");
            reportsManager.notifyAdvertEvent("start", advert);

            if (advert != null && advert.viewed)
            {
                sendPendingReport();
                sendTimelineEvents(5L);
            }
        }
    }

    public final void checkBreakCrossing(long thePrevious, long playhead)
    {
        // A zero-duration break crossed since the previous playhead gets its start and end sent.
        AdBreak fauxAdBreak = null;
        List<AdBreak> thisAdBreaks = adBreaks;

        Iterator<AdBreak> iter = thisAdBreaks.iterator();
        while (iter.hasNext())
        {
            AdBreak ab = iter.next();

            if (ab.duration != 0)
                continue;

            // The window includes both ends: a break at 30000 is crossed by previous 29000 and
            // playhead 31000. Only the first such break is handled per call, and it is removed
            // from the list so it fires once.
            if (thePrevious <= ab.startTime && playhead >= ab.startTime)
            {
                fauxAdBreak = ab;
                break;
            }
        }

        if (fauxAdBreak != null)
        {
            ReportsManager.ReportingParams params = new ReportsManager.ReportingParams(this.playhead);

            TrackingReport startReport = fauxAdBreak.removeTrackingReport("breakStart");
            ReportsManager reportsManager = this.reportsManager;
            reportsManager.queueReport(startReport, params);

            TrackingReport endReport = fauxAdBreak.removeTrackingReport("breakEnd");
            reportsManager.queueReport(endReport, params);

            thisAdBreaks.remove(fauxAdBreak);
        }

        // Currently in a break? start the adBreak.
        AdBreak adBreak = findAdBreakAt(playhead);
        // The advert at the playhead may be null, which startAdvert still sets.
        if (null != adBreak)
        {
            YoLog.logIfLevel(16, "CONTENT -> BREAK (playhead:" + playhead + ")");

            startAdBreak(adBreak);
            startAdvert(adBreak.findAdvertAt(playhead));
        }
    }

    /**
     * Called only while a break is current. It handles three cases: leaving into content, moving
     * into another break, or staying in the same break, where it checks whether the advert under
     * the playhead has changed.
     */
    public final void handleBreakPlayhead(long playhead)
    {
        AdBreak adBreak = findAdBreakAt(playhead);

        if (adBreak == null)
        {
            YoLog.logIfLevel(16, "BREAK -> CONTENT");

            endAdvert();
            closeAdBreak();
        }
        else if (adBreak != getAdBreak())
        {
            YoLog.logIfLevel(16, "BREAK -> BREAK");

            endAdvert();
            closeAdBreak();

            startAdBreak(adBreak);
            startAdvert(adBreak.findAdvertAt(playhead));
        }
        else
        {
            Advert thisAdvert = getAdBreak().findAdvertAt((int) playhead);

            if (thisAdvert != null)
            {
                if (thisAdvert != getAdvert())
                {
                    YoLog.logIfLevel(16, "ADVERT -> ADVERT");

                    endAdvert();
                    startAdvert(thisAdvert);
                }
                else
                {
                    // Same advert: timeline events go out for the elapsed time since its offset,
                    // clamped at zero.
                    long offset = Math.max(playhead - getAdvert().offset, 0L);
                    sendTimelineEvents(offset);
                }
            }
        }
    }

    @Override
    public synchronized void handlePlaybackStart()
    {
        // Unlike the live session, there is no guard against a repeated start here.
        startPlayback();
    }

    public final synchronized void handlePostSeek(long playhead)
    {
        final long thePrevious = previousPlayhead;
        YoLog.logIfLevel(16, "handlePostSeek: " + thePrevious + " -> " + playhead);

        long interval = playhead - thePrevious;
        // Moves of 0 to 500 inclusive count as normal progress: 10000 to 10400 is ignored, while
        // 10000 to 9000 or 10000 to 12000 is handled.
        if ((interval >= 0 && interval <= 500))
        {
            YoLog.logIfLevel(16, "handlePostSeek: ignoring interval " + interval + "ms");
            return;
        }

        // from content directly into break on seek.
        if (getAdBreak() == null)
        {
            // The break itself is not started here: getAdBreak stays null, so the heartbeat's
            // checkBreakCrossing starts it right after.
            AdBreak thisAdBreak = findAdBreakAt(playhead);

            if (thisAdBreak != null)
            {
                YoLog.logIfLevel(16, "handlePostSeek: CONTENT -> BREAK");

                Advert advert = thisAdBreak.findAdvertAt(playhead);
                if (advert != null)
                {
                    // Landing more than 500 past an advert's offset marks it as skipped, so its
                    // start sends no beacons.
                    if (playhead - advert.offset > 500)
                    {
                        advert.viewed = false;
                    }
                }
            }
            else
            {
                YoLog.logIfLevel(16, "handlePostSeek: within content");
            }

        }
        else
        {
            handleBreakSeek(thePrevious, playhead);
        }
    }

    /**
     * The advert left behind at the previous position loses viewed, so endAdvert sends no
     * completion timeline events for it.
     */
    public final void handleBreakSeek(long previous, long playhead)
    {
        AdBreak thisAdBreak = findAdBreakAt(playhead);

        // exiting into content context.
        if (null == thisAdBreak)
        {
            YoLog.logIfLevel(16, "handlePostSeek: BREAK -> CONTENT");

            Advert thisAdvert = getAdBreak().findAdvertAt(previous);
            if (thisAdvert != null)
            {
                thisAdvert.viewed = false;
            }
        }
        else if (thisAdBreak != getAdBreak())
        {
            YoLog.logIfLevel(16, "handlePostSeek: BREAK -> BREAK");
            Advert thisAdvert = getAdBreak().findAdvertAt(previous);
            if (thisAdvert != null)
            {
                thisAdvert.viewed = false;
            }

            thisAdvert = thisAdBreak.findAdvertAt(playhead);
            if (thisAdvert != null)
            {
                // not 'in' the adverts timeslice?
                if (playhead - thisAdvert.offset > 500)
                {
                    thisAdvert.viewed = false;
                }
            }
        }
        else
        {
            // A seek within the same break marks the current advert as skipped, and a different
            // landing advert is also marked skipped if the seek lands more than 500 past its
            // offset.
            Advert thisAdvert = getAdBreak().findAdvertAt((int) playhead);

            if (thisAdvert != null)
            {
                // skipping within the adBreak.
                if (getAdvert() != null)
                {
                    getAdvert().viewed = false;
                }

                // skipping into new advert in filler
                if (thisAdvert != getAdvert())
                {
                    YoLog.logIfLevel(16, "handlePostSeek: ADVERT -> ADVERT");

                    if (playhead - thisAdvert.offset > 500)
                    {
                        thisAdvert.viewed = false;
                    }
                }
                else
                {
                    YoLog.logIfLevel(16, "handlePostSeek: within advert");
                }
            }
        }
    }
}
