/*
 * An empty composable row content: invoking it in a RowScope emits nothing.
 */
package se.tv4.tv4play.ui.tv.fallback

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

object FallbackButtonContent : @Composable() (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
    }
}
