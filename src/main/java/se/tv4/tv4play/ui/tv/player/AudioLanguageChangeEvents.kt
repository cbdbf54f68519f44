/*
 * Saves the player's audio language as the preferred audio language while the activity is resumed,
 * passing it through AudioLanguageChangeFilterFlow first.
 */
package se.tv4.tv4play.ui.tv.player

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.collectLatest
import se.tv4.nordicplayer.player.Player
import timber.log.Timber

internal suspend fun TvPlayerActivity.handleAudioLanguageChangeEvents(player: Player) {
    // Collection restarts on each resume and is cancelled when the activity drops below RESUMED.
    lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
        AudioLanguageChangeFilterFlow(player.audioLanguage).collectLatest { language ->
            Timber.i("Preferred audio language updated: $language")
            playerConfigurationProvider.setPreferredAudioLanguage(language)
        }
    }
}
