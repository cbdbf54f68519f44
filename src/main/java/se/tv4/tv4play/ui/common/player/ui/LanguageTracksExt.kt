/*
 * True when two or more audio languages or any subtitles exist.
 */
package se.tv4.tv4play.ui.common.player.ui

import se.tv4.nordicplayer.state.LanguageTracks

fun LanguageTracks.hasSelectableTracks(): Boolean {
    return audioLanguages.size > 1 || subtitleLanguages.isNotEmpty()
}
