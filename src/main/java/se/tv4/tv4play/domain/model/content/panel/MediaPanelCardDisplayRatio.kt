/*
 * The card shape a media panel shows: landscape, portrait or unknown.
 */
package se.tv4.tv4play.domain.model.content.panel

enum class MediaPanelCardDisplayRatio {
    LANDSCAPE,
    PORTRAIT,
    UNKNOWN,
}
