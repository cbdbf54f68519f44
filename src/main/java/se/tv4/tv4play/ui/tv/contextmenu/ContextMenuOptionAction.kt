/*
 * Dispatches one context-menu option to the fragment. The kind picks both the type the untyped
 * argument is cast to and the fragment method that runs, so the two must be paired when the action
 * is built. Kinds 0 and 1 start playback by id. Kinds 2 and 3 update continue watching. Any other
 * kind launches CdpLauncher with the config id and then closes the menu.
 */
package se.tv4.tv4play.ui.tv.contextmenu

import se.tv4.tv4play.domain.model.content.series.Episode
import se.tv4.tv4play.ui.common.contextmenu.ContextMenuConfig
import se.tv4.tv4play.ui.mobile.cdp.CdpLauncher

// Runs the context menu action selected by kind on the given argument
class ContextMenuOptionAction(
    private val fragment: ContextMenuFragment,
    private val argument: Any,
    private val kind: Int,
) : () -> Unit {

    override fun invoke() {
        when (kind) {
            0 -> {
                // An Episode argument is played by its own id. An argument of another type makes
                // this cast throw.
                val episodeId = (argument as Episode).id
                fragment.playContent(episodeId)
            }
            1 -> {
                val config = argument as ContextMenuConfig.OptionsConfig.PlayOptionConfig
                fragment.playContent(config.id)
            }
            2 -> {
                val config = argument as ContextMenuConfig.OptionsConfig.MarkAsSeenInCwOptionConfig
                fragment.markAsSeenInContinueWatching(config)
            }
            3 -> {
                val config = argument as ContextMenuConfig.OptionsConfig.DeleteFromCwOptionConfig
                fragment.deleteFromContinueWatching(config)
            }
            else -> {
                // Every kind outside 0 to 3 lands here, so an unknown kind still needs an
                // OpenCdpOptionConfig argument.
                val config = argument as ContextMenuConfig.OptionsConfig.OpenCdpOptionConfig
                val context = fragment.context
                // While the fragment is detached its context is null, so nothing launches and the
                // menu stays open.
                if (context != null) {
                    CdpLauncher.launch(context, config.id)
                    fragment.dismiss()
                }
            }
        }
    }
}
