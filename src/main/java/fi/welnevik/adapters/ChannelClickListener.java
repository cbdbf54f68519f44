package fi.welnevik.adapters;

import fi.welnevik.domain.Video;

/**
 * Handles a click on a channel's or a news list's video instead of the default playback.
 */
public interface ChannelClickListener {
    void onChannelClicked(Video video);
}
