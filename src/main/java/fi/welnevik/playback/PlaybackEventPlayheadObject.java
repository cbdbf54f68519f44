/*
 * Immutable snapshot of the player's playhead, passed on as an event value; all times are in
 * milliseconds.
 */
package fi.welnevik.playback;

/** The playhead the player reports on PLAYHEAD_CHANGED: position, duration and buffered position in
 *  milliseconds, whether the stream is live, and for live streams the time elapsed in the window. */
public class PlaybackEventPlayheadObject {

    private final long positionInMillis;
    private final long durationInMillis;
    private final long bufferedPositionInMillis;
    private final boolean live;
    /**
     * Unlike the other fields, its name gives no unit. It is -1 when the four-argument constructor
     * was used.
     */
    private final long elapsedPosition;

    public PlaybackEventPlayheadObject(long positionInMillis, long durationInMillis,
                                       long bufferedPositionInMillis, boolean live) {
        // -1 marks that no elapsed position was given, for streams that have none.
        this(positionInMillis, durationInMillis, bufferedPositionInMillis, live, -1);
    }

    public PlaybackEventPlayheadObject(long positionInMillis, long durationInMillis,
                                       long bufferedPositionInMillis, boolean live,
                                       long elapsedPosition) {
        this.positionInMillis = positionInMillis;
        this.durationInMillis = durationInMillis;
        this.bufferedPositionInMillis = bufferedPositionInMillis;
        this.live = live;
        this.elapsedPosition = elapsedPosition;
    }

    public long getPositionInMillis() {
        return positionInMillis;
    }

    public long getDurationInMillis() {
        return durationInMillis;
    }

    public long getBufferedPositionInMillis() {
        return bufferedPositionInMillis;
    }

    public boolean isLive() {
        return live;
    }

    public long getElapsedPosition() {
        return elapsedPosition;
    }
}
