package se.tv4.tv4play.ui.common.color

/**
 * The colour event the main screen applied last; null until one is applied or after a null event.
 */
var appliedColorEvent: ColorEvent? = null
    private set

/**
 * Records [colorEvent] as the colours now shown by the app's chrome.
 */
fun updateUiColors(colorEvent: ColorEvent?) {
    appliedColorEvent = colorEvent
}
