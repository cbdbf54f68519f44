package se.tv4.tv4play.ui.mobile.player

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import se.tv4.tv4play.domain.model.content.parental.ParentalRating

/**
 * Runs the same AutoHideContentWarning call again with every argument it was given.
 */
@Composable
internal fun ContentWarningBlockLambda(
    parentalRating: ParentalRating,
    modifier: Modifier,
    callback: () -> Unit,
    number: Long?,
    contentFlags: Int,
) {
    AutoHideContentWarning(
        parentalRating,
        modifier,
        callback,
        number,
        contentFlags,
    )
}
