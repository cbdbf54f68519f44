package se.tv4.tv4play.ui.tv.fallback

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import se.tv4.tv4play.domain.model.content.fallback.FallbackPage
import se.tv4.tv4play.domain.model.content.fallback.FallbackPageRowItem

/**
 * Lets the activity's FallbackPage be passed as a composable lambda. A null page is passed
 * through unchanged.
 */
class FallbackPageContentComposable(val activity: TvFallbackActivity, val page: FallbackPage?, val hasFocus: Boolean, val modifier: Modifier, val onItemClick: (FallbackPageRowItem) -> Unit, val changedFlags: Int, val defaultFlags: Int) : @Composable() () -> Unit {

	@Composable
	override fun invoke() {
		with(activity) {
			activity.FallbackPage(page, hasFocus, modifier, onItemClick)
		}
	}

}
