/*
 * Mode 0 takes a Context and returns a channel selector view. Picking a channel builds a second
 * instance in mode 1 and invokes it with that channel's id. That instance starts playback on the
 * activity's player view model and then runs the same close callback. The tracking page name comes
 * from the launching intent and is empty when the extra is missing.
 */
package se.tv4.tv4play.ui.tv.player

import android.content.Context
import se.tv4.tv4play.services.tracking.content.PanelMetaData
import se.tv4.tv4play.ui.tv.player.widgets.TVChannelSelectorView
import timber.log.Timber
import se.tv4.tv4play.domain.model.content.channel.Channel

/**
 * Mode 0 builds the channel selector view for a context, any other mode starts playback of an asset id.
 */
class ChannelSelectorOrPlaybackAction(
    private val activity: TvPlayerActivity,
    private val close: () -> Unit,
    private val mode: Int
) : (Any?) -> Any? {
    override fun invoke(input: Any?): Any? {
        return when (mode) {
            0 -> {
                val context = input as Context
                val selector = TVChannelSelectorView(context, null)
                val intent = activity.intent
                val stringExtra = intent.getStringExtra("se.tv4.tv4play.trackingPageName")
                val pageName = stringExtra ?: ""

                selector.setup(PanelMetaData(pageName, null, null, -1), { channel: Channel -> ChannelSelectorOrPlaybackAction(activity, close, 1).invoke(channel.id) }, close)
                selector
            }
            else -> {
                val assetId = input as String
                Timber.d("startPlayback: $assetId")
                activity.playerViewModel.startPlayback(assetId)
                // close runs only after startPlayback has been called, so the selector closes once
                // playback is requested.
                close.invoke()
                Unit
            }
        }
    }
}
