/*
 * Copies each non-null audio language the player reports into the fragment's configuration
 * provider as the preferred audio language.
 */
package se.tv4.tv4play.ui.mobile.player

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filterNotNull
import se.tv4.nordicplayer.player.Player
import timber.log.Timber

internal suspend fun observeAudioLanguage(player: Player, fragment: FullScreenPlayerFragment) {
    // Collecting stops whenever the view drops below RESUMED and restarts on resume, and this call
    // suspends until the view lifecycle is destroyed.
    fragment.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
        player.audioLanguage.filterNotNull().collectLatest { audioLanguage ->
            Timber.d("Preferred audio language updated: $audioLanguage")
            fragment.playerConfigurationProvider.setPreferredAudioLanguage(audioLanguage)
        }
    }
}
