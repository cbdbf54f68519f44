/*
 * Lists the custom-channel response types, pairing each constant with a camelCase string name.
 */
package se.tv4.cc3.dto.cc3

/**
 * rawString holds the camelCase identifier, and each constant name is that identifier in upper
 * snake case, e.g. adBreakEnded and AD_BREAK_ENDED.
 */
enum class CustomChannelResponseType(
    val rawString: String
) {
    AD_BREAK_ENDED("adBreakEnded"),
    AD_BREAK_STARTED("adBreakStarted"),
    AD_ENDED("adEnded"),
    AD_STARTED("adStarted"),
    ASSET_ID("assetId"),
    ASSET_METADATA("assetMetadata"),
    GDPR_CONSENT_STRING("gdprConsentString"),
    GET_CURRENT_MEDIA("getCurrentMedia"),
    LIVE_PROGRESS_DATA("liveProgressData"),
    MEDIA_FINISHED("mediaFinished"),
    NEXT_EPISODE_ASSET_ID("nextEpisodeAssetId"),
    PLAYBACK_MODE_CHANGED("playbackModeChanged"),
    PROGRESS_DATA("progressData"),
    RECEIVER_ERROR("receiverError"),
    RECEIVER_VERSION("receiverVersion"),
    STREAM_TYPE("streamType"),
    TEXT_TRACKS("textTracks");
}
