/*
 * Carries one message on the player's event stream: a type from EventType and an optional value
 * whose meaning depends on the type. Instances are immutable once built. PipManager, for example,
 * emits pause and resume requests that carry no value.
 */
package fi.welnevik.playback;

/** An event on the player's event stream: its type and, for the types that carry one, a value. */
public class PlaybackEvent<T> {

    /**
     * Listed alphabetically, so the ordinals follow that order and adding a type shifts the
     * ordinals of every type after it.
     */
    public enum EventType {
        ACTIVITY_ONSTART,
        ACTIVITY_ONSTOP,
        ADS_LOADED,
        ADS_REMAINING,
        AD_BREAK_COMPLETED,
        AD_BREAK_STARTED,
        AD_CLICKED,
        AD_ERROR,
        AD_FINISHED,
        AD_REMAINING_DURATION,
        AD_STARTED,
        AUDIO_LANGUAGE_REQUESTED,
        BACK_REQUESTED,
        CAMERA_QUICKSWITCH_REQUESTED,
        CAST_CONNECTION_LOST,
        CHANNELS_LOADED,
        CONCURRENT_LIVE_VIDEOS_LOADED,
        CONNECTING_TO_CAST,
        CREDITS_STARTED,
        DEVICE_SECURITY_LEVEL_FETCHED,
        EPISODE_VIDEOS_LOADED,
        ERROR,
        EXTEND_SESSION,
        FETCHED_VIDEO,
        FETCHED_VIDEO_LIVE_IN_PROGRESS,
        FINISH_CONTROLLER,
        FINISH_PLAYBACK_REQUESTED,
        FINISH_PLAYBACK_WARNING,
        FULLSCREEN_EVENT_REQUESTED,
        MUTE_EVENT_REQUESTED,
        NEW_VIDEO_REQUESTED,
        NEXT_VIDEO_PROMPT_REQUESTED,
        ONLINE_QUICKSWITCH_REQUESTED,
        OPEN_PAUSE_AD,
        ORIENTATION_CHANGE,
        PAUSE_AD_CLICKED,
        PAUSE_AD_CLOSED,
        PIP_MODE_CHANGED,
        PLAYER_BACKUP_DRM_KEY_REQUESTED,
        PLAYER_BUFFERING_COMPLETED,
        PLAYER_BUFFERING_STARTED,
        PLAYER_ERROR,
        PLAYER_FALLBACK_STREAM_REQUESTED,
        PLAYER_QOS_BITRATE,
        PLAYER_QOS_DROP_FRAME_COUNT,
        PLAYER_QOS_FPS,
        PLAYER_QOS_INIT_TIME,
        PLAYER_QOS_VIDEO_SIZE,
        PLAYER_RESTART_REQUESTED,
        PLAYER_TRACK_CHANGED,
        PLAYER_VIDEO_OPENED,
        PLAYHEAD_CHANGED,
        PLAYING_CHANGED,
        QUICKSWITCH_VIEW_REQUESTED,
        QUIT_CLIP_PLAYBACK,
        REINITIALIZE_PLAYBACK,
        RELATED_VIDEOS_LOADED,
        RENDERED_FIRST_FRAME,
        REPORT_AD_CLICKED,
        RESIZE_MODE_CHANGE_REQUESTED,
        RESTART_CONTENT_REQUESTED,
        SEEK_ENABLED_CHANGED,
        SEEK_END_REQUESTED,
        SEEK_REQUESTED,
        SKIP_TO_NEXT_EPISODE,
        SLIDE,
        START_NEW_CLIP,
        STREAM_QUALITY_CHANGE_REQUESTED,
        SUBTITLEVIEW_REQUESTED,
        SUBTITLE_REQUESTED,
        VIDEO_PLAYBACK_ERROR,
        VIDEO_PLAYBACK_PAUSE_REQUESTED,
        VIDEO_PLAYBACK_RESUME_REQUESTED,
        VIDEO_PLAYBACK_START_REQUESTED,
        VIDEO_PLAYBACK_STOP_REQUESTED,
        VIDEO_QUICKSWITCH_REQUESTED;
    }

    private final EventType type;
    /**
     * null for type-only events, so a reader of getValue must either check for null or know that
     * the type carries a value.
     */
    private final T value;

    public PlaybackEvent(EventType type) {
        // Type-only form, as used for PipManager's pause and resume requests.
        this(type, null);
    }

    public PlaybackEvent(EventType type, T value) {
        this.type = type;
        this.value = value;
    }

    public EventType getType() {
        return type;
    }

    /**
     * The stream carries raw PlaybackEvent, so nothing checks T; readers cast the value according
     * to getType.
     */
    public T getValue() {
        return value;
    }

    @Override
    public String toString() {
        // Example: a resume request prints PlaybackEvent{VIDEO_PLAYBACK_RESUME_REQUESTED}; a null
        // value adds nothing after the type.
        return "PlaybackEvent{" + type + (value != null ? ", " + value : "") + "}";
    }
}
