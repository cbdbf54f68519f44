/*
 * Routes each incoming cast message to the matching view update by checking its concrete type in a
 * fixed order, and message types with no branch fall through with no effect.
 */
package fi.welnevik.cast

/**
 * Calls at most one view method per message, so view state changes only through the branch whose
 * type matches.
 */
fun handleCastMessage(castMessage: CastMessage, castView: ICastView) {
    if (castMessage is ActiveAudioTrackMessage) {
        castView.updateActiveAudioTrack(castMessage)
    } else if (castMessage is AdBreakClipStartedMessage) {
        castView.onAdClipStarted(castMessage)
    } else if (castMessage is AdBreakEndedMessage) {
        castView.onAdBreakCompleted(castMessage)
    } else if (castMessage is AvailableAudioTracksMessage) {
        castView.updateAudioTracks(castMessage)
    } else if (castMessage is AvailableCaptionsMessage) {
        castView.updateCaptions(castMessage)
    } else if (castMessage is LiveProgressMessage) {
        castView.updateLiveProgress(castMessage)
    } else if (castMessage is NextEpisodeAssetIdMessage) {
        // The next-episode asset id updates the button, while the full next-episode message below
        // updates the drawer.
        castView.updateNextEpisodeButton(castMessage)
    } else if (castMessage is NextEpisodeMessage) {
        castView.updateNextEpisodeDrawer(castMessage)
    } else if (castMessage is ProgressMessage) {
        castView.onProgressChanged(castMessage)
    } else if (castMessage is StreamTypeMessage) {
        castView.updateStreamType(castMessage)

    } else if (castMessage is PlayerStatusMessage
        || castMessage is AssetIdMessage
        || castMessage is MediaInformationMessage
        || castMessage is HQFilterEnabledMessage
    ) {
        // ignored
    } else if (castMessage is UhdCapableMessage) {
    }
}
