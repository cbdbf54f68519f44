/*
 * Handles a callback value in one of two ways chosen by selector: 0 treats it as a clicked row
 * item and opens the player activity, and any other selector treats it as page state and renders
 * the prepared page only when it has something to show.
 */
package se.tv4.tv4play.ui.tv.fallback

import android.content.Intent
import androidx.activity.compose.setContent
import se.tv4.tv4play.domain.model.content.fallback.FallbackPageRowItem
import se.tv4.tv4play.domain.model.content.fallback.prepareForRendering
import se.tv4.tv4play.domain.model.content.fallback.containsSomethingToShow

class FallbackEventHandler(val activity: TvFallbackActivity, val selector: Int) : (Any?) -> Unit {

	override fun invoke(value: Any?) {
		when(selector) {
			0 -> {
				val item = value as FallbackPageRowItem
				val encoder = item.encoder
				// Items without an encoder are ignored, so clicking them does nothing.
				if (encoder != null) {
					val intent = Intent(activity, TvFallbackPlayerActivity::class.java)
					intent.putExtra("VIDEO_URI", encoder)
					activity.startActivity(intent)
				}
			}

			else -> {
				val state = value as FallbackPageState?
				val page = state?.page?.prepareForRendering()
				if (page != null) {
					if (page.containsSomethingToShow()) {
						activity.setContent { FallbackThemeContent(activity, state, page) }
					}
				}
			}
		}
	}

}
