// Stand-in for the velnodex admanagement SDK (not served by any registry here): only the members this app calls.
package com.velnodex.admanagement.internal;

import com.velnodex.admanagement.AdBreak;
import com.velnodex.admanagement.AnalyticParser;

import java.util.Arrays;
import java.util.List;

/**
 * A parsed VMAP analytics response: its breaks by type and the stream data. Two payloads are equal
 * when they were parsed from the same bytes, so a repeated poll result counts as unchanged.
 */
public final class AnalyticPayload {
    public final List<AdBreak> linearAdBreaks;
    public final List<AdBreak> nonLinearAdBreaks;
    public final List<AdBreak> displayAdBreaks;
    public final int streamDuration;
    public final String host;
    public final String hostDetail;
    private final byte[] source;

    public AnalyticPayload(AnalyticParser.AnalyticHandler handler, byte[] source) {
        this.linearAdBreaks = handler.linearBreaks;
        this.nonLinearAdBreaks = handler.nonLinearBreaks;
        this.displayAdBreaks = handler.displayBreaks;
        this.streamDuration = handler.streamData.duration;
        this.host = handler.streamData.urlDomain;
        this.hostDetail = handler.streamData.urlSuffix;
        this.source = source;
    }

    /** A line per break count and the stream data; with details, each break as well. */
    public String summarize(boolean details) {
        StringBuilder builder = new StringBuilder("Analytic payload: duration:").append(streamDuration)
                .append(" host:").append(host).append(hostDetail)
                .append("\n linear breaks:").append(linearAdBreaks.size())
                .append(" non-linear breaks:").append(nonLinearAdBreaks.size())
                .append(" display breaks:").append(displayAdBreaks.size());
        if (details) {
            for (AdBreak adBreak : linearAdBreaks) {
                builder.append(adBreak);
            }
            for (AdBreak adBreak : nonLinearAdBreaks) {
                builder.append(adBreak);
            }
            for (AdBreak adBreak : displayAdBreaks) {
                builder.append(adBreak);
            }
        }
        return builder.toString();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof AnalyticPayload && Arrays.equals(source, ((AnalyticPayload) other).source);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(source);
    }
}
