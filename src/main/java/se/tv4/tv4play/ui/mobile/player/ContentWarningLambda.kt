package se.tv4.tv4play.ui.mobile.player

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import se.tv4.tv4play.domain.model.content.parental.ParentalRating

/**
 * Calls ContentWarningView again with the same rating and modifier.
 */
@Composable
internal fun ContentWarningLambda(
    parentalRating: ParentalRating,
    modifier: Modifier,
) {
    ContentWarningView(parentalRating, modifier)
}
