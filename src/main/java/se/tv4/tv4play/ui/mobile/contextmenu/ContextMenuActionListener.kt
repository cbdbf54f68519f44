/*
 * Runs one context-menu action when used as a click callback. actionType picks a branch, and
 * payload is cast to the type that branch needs, so a payload of another type throws
 * ClassCastException. The play branches pass an asset id to the fragment, the continue-watching
 * branches pass their option, and share builds a URL and opens a dialog. Any other actionType
 * opens the CDP.
 */
package se.tv4.tv4play.ui.mobile.contextmenu

import se.tv4.tv4play.domain.model.content.series.Episode
import se.tv4.tv4play.ui.common.contextmenu.ContextMenuConfig
import se.tv4.tv4play.ui.mobile.cdp.CdpLauncher
import se.tv4.tv4play.ui.mobile.share.ShareUrlBuilder
import se.tv4.tv4play.ui.mobile.share.showShareDialog

class ContextMenuActionListener(
	private val fragment: ContextMenuFragment,
	private val payload: Any,
	private val actionType: Int
) : () -> Unit {

	override fun invoke() {
		when (actionType) {
			1 -> {
				val option = payload as ContextMenuConfig.OptionsConfig.PlayOptionConfig
				fragment.playAsset(option.id)
			}

			0 -> {
				val episode = payload as Episode
				fragment.playAsset(episode.id)
			}

			4 -> {
				val option = payload as ContextMenuConfig.OptionsConfig.DeleteFromCwOptionConfig
				fragment.deleteFromContinueWatching(option)
			}

			3 -> {
				val option = payload as ContextMenuConfig.OptionsConfig.MarkAsSeenInCwOptionConfig
				fragment.markAsSeenInContinueWatching(option)
			}

			2 -> {
				val option = payload as ContextMenuConfig.OptionsConfig.ShareOptionConfig
				val builder = ShareUrlBuilder(fragment.urlConfig)
				showShareDialog(fragment.requireContext(), option.title, builder.buildShareUrl(option.type, option.id))
			}

			else -> {
				val option = payload as ContextMenuConfig.OptionsConfig.OpenCdpOptionConfig
				// If the fragment has no context, both the launch and the dismiss are skipped.
				fragment.getContext()?.let { context ->
					CdpLauncher.launch(context, option.id)
					fragment.dismiss()
				}
			}
		}
	}
}
