/*
 * Wraps the fallback page content in a default MaterialTheme, so the typography styles read by the
 * page's text come from that theme.
 */
package se.tv4.tv4play.ui.tv.fallback

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import se.tv4.tv4play.domain.model.content.fallback.FallbackPage

@Composable
internal fun FallbackThemeContent(activity: TvFallbackActivity, state: FallbackPageState, safePage: FallbackPage?) {
    MaterialTheme {
        FallbackPageContentLambda(activity, state, safePage)
    }
}
