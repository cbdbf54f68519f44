package se.tv4.tv4play.ui.mobile.player

import se.tv4.nordicplayer.state.SubtitleSize
import timber.log.Timber

/**
 * Logs the preferred subtitle size and passes it on to the player configuration provider.
 */
internal suspend fun FullScreenPlayerFragment.collectSubtitleSize(subtitleSize: SubtitleSize) {
    Timber.d("Preferred subtitle size updated: $subtitleSize")
    // Logged first, so the entry is written even if this update suspends or throws.
    playerConfigurationProvider.setPreferredSubtitleSize(subtitleSize)
}
