package com.velnodex.admanagement;

import java.util.regex.Pattern;

public class SessionVOD extends SessionSeekable
{
    public static final Pattern URL_SCHEME_PATTERN = Pattern.compile("(.+?://)");

    public SessionVOD(SessionProperties properties)
    {
        super(properties);
    }

    /** Starts a VOD session from the VMAP URL on the session executor; the listener gets the result. */
    public static void create(String url, SessionProperties properties, EventListener<Session> listener)
    {
        executor.execute(new SessionTask(1, properties, url, listener));
    }

    @Override
    public final void handlePlayerEvent(PlaybackEventHandler.PlayerEvent event, long playhead)
    {
        // register that a seek is pending
        if (event == PlaybackEventHandler.PlayerEvent.SEEK ||
            event == PlaybackEventHandler.PlayerEvent.ADVERT_SKIP ||
            event == PlaybackEventHandler.PlayerEvent.ADVERT_REWIND)
        {
            // Only flagged here; the seek is processed on the next heartbeat.
            seekPending = true;
        }

        super.handlePlayerEvent(event, playhead);
    }

    @Override
    public final void updatePlayhead(long position)
    {
        // Heartbeat handling runs before the superclass sees the new position.
        handleHeartbeat(position);

        super.updatePlayhead(position);
    }
}
