package fi.welnevik.playback;

/** What PLAYER_TRACK_CHANGED carries: the stream's duration in milliseconds (for a live stream its
 *  window), whether it is live, and the device's DRM security level. */
public class PlayerStateObject {

    private final long durationInMillis;
    private final boolean live;
    private final SecurityLevelService.SecurityLevel deviceSecurityLevel;

    public PlayerStateObject(long durationInMillis, boolean live,
                             SecurityLevelService.SecurityLevel deviceSecurityLevel) {
        this.durationInMillis = durationInMillis;
        this.live = live;
        this.deviceSecurityLevel = deviceSecurityLevel;
    }

    public long getDurationInMillis() {
        return durationInMillis;
    }

    public boolean isLive() {
        return live;
    }

    public SecurityLevelService.SecurityLevel getDeviceSecurityLevel() {
        return deviceSecurityLevel;
    }
}
