package se.tv4.tv4play.ui.tv.fallback

import androidx.compose.runtime.Composable
import se.tv4.tv4play.domain.model.content.fallback.FallbackPage

/**
 * Passes on the state's showAllClear flag; a clicked row plays its stream (FallbackEventHandler 0).
 */
@Composable
internal fun FallbackPageContentLambda(activity: TvFallbackActivity, state: FallbackPageState, safePage: FallbackPage?) {
    activity.FallbackPage(safePage, state.showAllClear, onItemClick = { FallbackEventHandler(activity, 0).invoke(it) })
}
