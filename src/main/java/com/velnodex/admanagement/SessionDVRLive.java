package com.velnodex.admanagement;

import com.velnodex.admanagement.util.YoLog;

/**
 * Session for live content with a DVR buffer.
 */
public final class SessionDVRLive extends SessionSeekable
{
    protected SessionDVRLive()
    {
        // null means the defaults from Session's constructor are used.
        super(null);

        return;
    }

    /**
     * Lifecycle event relating to pausing of playback. Used for report analytic event.
     */
    @Override
    public final synchronized void pausePlayback()
    {
        super.pausePlayback();

        return;
    }

    /**
     * Lifecycle event relating to resumption of playback. Used for report analytic event.
     */
    @Override
    public final synchronized void resumePlayback()
    {
        super.resumePlayback();

        return;
    }

    /**
     * A new player event for update of SDK.
     */
    @Override
    public final void handlePlayerEvent(PlayerEvent event, long playhead)
    {
        if ((PlayerEvent.SEEK == event) || (PlayerEvent.ADVERT_SKIP == event) ||
            (PlayerEvent.ADVERT_REWIND == event))
        {
            // Set before the base class updates the playhead for these events.
            this.seekPending = true;
        }

        super.handlePlayerEvent(event, playhead);

        return;
    }

    /**
     * Update the current playhead in ms.
     * 
     * @param playhead (in ms) for reporting against if required.
     */
    @Override
    public final void updatePlayhead(long playhead)
    {
        // Runs before the base update, so this.playhead still holds the previous value during the
        // heartbeat.
        this.handleHeartbeat(playhead);

        super.updatePlayhead(playhead);

        return;
    }

    @Override
    public final synchronized void handlePlaybackStart()
    {
        // Logs warnings; otherwise the base class sets the playback state.
        if(false != this.playing)
        {
            YoLog.logWarning("Reporting START when start has already been reported");
        }
        else if(SessionResult.INITIALISED != this.sessionResult)
        {
            YoLog.logWarning("Reporting START when session is not initialised");
        }
        else
        {
            super.handlePlaybackStart();
        }
    }

    @Override
    public final synchronized void shutdown()
    {
        super.shutdown();

        YoLog.logIfLevel(2, "resources released");
    }
}
