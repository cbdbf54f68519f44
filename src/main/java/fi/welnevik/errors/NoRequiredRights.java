package fi.welnevik.errors;

import fi.welnevik.domain.Video;

/**
 * Exception thrown when user doesn't have required rights to watch video and can't play it.
 */
public final class NoRequiredRights extends RuntimeException {

    /**
     * The video that could not be played, kept for the caller to read.
     */
    private final Video video;

    public NoRequiredRights(final Video video) {
        this.video = video;
    }

    public final Video getVideo() {
        return video;
    }
}
