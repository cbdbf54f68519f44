/*
 * Copies each non-null subtitle language the player reports into the fragment's configuration
 * provider as the preferred subtitle language.
 */
package se.tv4.tv4play.ui.mobile.player

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filterNotNull
import se.tv4.nordicplayer.player.Player
import timber.log.Timber

internal suspend fun observeSubtitleLanguage(player: Player, fragment: FullScreenPlayerFragment) {
    fragment.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
        // filterNotNull keeps null reports from reaching the provider, and collectLatest cancels
        // handling of a value once a newer one arrives.
        player.subtitleLanguage.filterNotNull().collectLatest { subtitleLanguage ->
            Timber.d("Preferred subtitle language updated: $subtitleLanguage")
            fragment.playerConfigurationProvider.setPreferredSubtitleLanguage(subtitleLanguage)
        }
    }
}
