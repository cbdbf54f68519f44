package com.velnodex.admanagement;

/**
 * Holds only the nested enumerations used to describe player state changes.
 */
public interface PlaybackEventHandler
{

    /**
     * Some constants pair up: RESUME follows PAUSE, and CONTINUE follows STALL.
     */
    public enum PlayerEvent
    {
        /**
         * Player START event i.e. Intent to begin playing.
         */
        START,

        /**
         * Player STOP event i.e. Intent to stop playing.
         */
        STOP,

        /**
         * player PAUSE event.
         */
        PAUSE,

        /**
         * Player RESUME event.
         */
        RESUME,

        /**
         * player STALL event.
         */
        STALL,

        /**
         * player CONTINUE event i.e. indicates playback has resumed after a stall.
         */
        CONTINUE,

        /**
         * ADVERT_REWIND event.
         */
        ADVERT_REWIND,

        /**
         * ADVERT_SKIP event.
         */
        ADVERT_SKIP,

        /**
         * SEEK event.
         */
        SEEK;

        /**
         * Enum constructors are always private. This one takes no arguments and does nothing.
         */
        private PlayerEvent()
        {
        }
    }

    /**
     * <h1>Brief</h1> The Enum ViewSize represents the state of the media player along with any extensions.
     */
    public enum ViewSize
    {

        /**
         * media player is collapsed.
         */
        COLLAPSED,

        /**
         * media player is expanded.
         */
        EXPANDED,

        /**
         * media player is minimised.
         */
        @Deprecated
        MINIMISED,

        /**
         * media player is maximised.
         */
        @Deprecated
        MAXIMISED
    }
}
