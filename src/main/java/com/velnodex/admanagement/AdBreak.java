package com.velnodex.admanagement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The advert break data
 */
public final class AdBreak implements XmlValidation, AdBreakEventHandler {
    /**
     * The Break type. <br/>
     * - LINEAR <br/>
     * - NONLINEAR <br/>
     * - DISPLAY
     */
    public enum BreakType {
        LINEAR,
        NONLINEAR,
        DISPLAY
    }

    /**
     * Matching ignores case. Null, "linear" and any unknown value all give LINEAR.
     */
    public static BreakType parseBreakType(String breakType) {
        if ("nonlinear".equalsIgnoreCase(breakType)) {
            return BreakType.NONLINEAR;
        } else if ("display".equalsIgnoreCase(breakType)) {
            return BreakType.DISPLAY;
        }
        return BreakType.LINEAR;
    }

    /**
     * An explicit preroll, midroll or postroll in any case is returned lower-cased. Otherwise a
     * start time of 0 gives preroll, and any other LINEAR break gives midroll. Anything else is
     * "unknown", so postroll is never inferred.
     */
    public static String resolvePosition(String position, long startTime, BreakType breakType) {
        if ("preroll".equalsIgnoreCase(position) || "midroll".equalsIgnoreCase(position) || "postroll".equalsIgnoreCase(position)) {
            return position.toLowerCase();
        }

        if (startTime == 0)
            return "preroll";

        if (breakType == BreakType.LINEAR)
            return "midroll";

        return "unknown";
    }

    /**
     * The position of the break: preroll, midroll, postroll or unknown.
     */
    public final String position;
    /**
     * The Start time of the break in ms.
     */
    public final long startTime;
    /**
     * The duration of the break.
     */
    public final int duration;
    /**
     * The Type of the break. <br/>
     * - LINEAR <br/>
     * - NONLINEAR <br/>
     * - DISPLAY
     */
    public final BreakType breakType;
    public final Map trackingReports;

    /**
     * {@hide}
     */
    public final ArrayList<Advert> adverts = new ArrayList<>(); ///< Array of <Advert>
    public AnalyticBroker analytics;

    /**
     * {@hide}
     */
    public AdBreak(long startTime, int duration, String position, HashMap breakTrackers, String breakType) {
        this.startTime = startTime;
        this.duration = duration;
        // A null map becomes an immutable empty map. removeTrackingReport then only ever returns
        // null and never calls remove.
        this.trackingReports = breakTrackers == null ? Collections.emptyMap() : breakTrackers;
        this.breakType = parseBreakType(breakType);
        // Must follow the breakType assignment, because resolvePosition reads it.
        this.position = resolvePosition(position, startTime, this.breakType);
    }

    /**
     * Returns the advert whose playback span contains the given time.
     * @param time The time in ms
     * @return The matching advert, or null
     */
    public final Advert findAdvertAt(long time) {
        // Searches in list order, so the first match wins. The span is half-open: offset 5000 with
        // duration 2000 matches 5000 through 6999. Every advert checked needs a non-null
        // linearCreative.
        for (Advert a : (ArrayList<Advert>)this.adverts) {
            long value = a.offset;
            if (value <= time && time < value + a.linearCreative.duration) {
                return a;
            }
        }
        return null;
    }

    /**
     * Removes and returns the tracking report for a break event, if present.
     * @param eventName The event name of the tracker
     * @return The tracking report for the event, or null
     */
    public final TrackingReport removeTrackingReport(String eventName) {
        TrackingReport report = (TrackingReport) this.trackingReports.get(eventName);
        if (report != null) {
            // Removed on first retrieval, so each event's report is handed out at most once.
            this.trackingReports.remove(eventName);
        }
        return report;
    }

    /**
     * Returns readable metadata
     * @return The metadata information
     * */
    @Override
    public final String toString() {
        String value = "";
        switch ( this.breakType ) {
            case LINEAR:
                value = "linear";
                break;
            case NONLINEAR:
                value = "nonlinear";
                break;
            case DISPLAY:
                value = "display";
                break;
        }
        return String.format(
                "%n--- AdBreak ---%n breakType:%s start:%d milliseconds, duration:%d, position:%s%n Number of adverts:%d",
                new Object[]{ value, this.startTime, this.duration, this.position, this.adverts.size() });
    }
}
