package se.tv4.tv4play.ui.common.player.model

/**
 * Why playback started without the user choosing the asset: NONE when they did, SEQUENCE for the
 * next episode or clip, EPG_AUTO and LIVE_PANEL for live content started from the guide or a live
 * panel.
 */
enum class AutoPlayType {
    NONE,
    SEQUENCE,
    EPG_AUTO,
    LIVE_PANEL,
}
