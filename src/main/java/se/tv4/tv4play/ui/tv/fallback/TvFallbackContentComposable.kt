package se.tv4.tv4play.ui.tv.fallback

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.tv.foundation.lazy.list.TvLazyListState
import kotlinx.coroutines.CoroutineScope

/**
 * Wraps a call to the activity's FallbackPageHeaderRow so that it can be passed as a composable
 * lambda.
 */
class TvFallbackContentComposable(val activity: TvFallbackActivity, val position: Int, val title: String, val description: String, val modifier: Modifier, val hasFocus: Boolean, val focusRequester: FocusRequester, val listState: TvLazyListState, val coroutineScope: CoroutineScope, val changedFlags: Int, val defaultFlags: Int) : @Composable() () -> Unit {

	@Composable
	override fun invoke() {
		// FallbackPageHeaderRow is a member of the activity, so it is called inside its scope.
		with(activity) {
			FallbackPageHeaderRow(position, this@TvFallbackContentComposable.title, description, modifier, hasFocus, focusRequester, listState, coroutineScope)
		}
	}

}
