/*
 * Logs each preferred subtitle language from a flow and hands it, null included, to the activity's
 * player configuration provider.
 */
package se.tv4.tv4play.ui.tv.player

import kotlinx.coroutines.flow.FlowCollector
import timber.log.Timber

class PreferredSubtitleUpdater(
    private val activity: TvPlayerActivity
) : FlowCollector<String?> {
    override suspend fun emit(language: String?) {
        Timber.d("Preferred subtitle language updated: $language")
        activity.playerConfigurationProvider.setPreferredSubtitleLanguage(language)
    }
}
