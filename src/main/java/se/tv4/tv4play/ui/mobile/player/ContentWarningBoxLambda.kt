/*
 * Renders ContentWarningOverlay inside a caller-supplied BoxScope, passing the rating, visibility
 * state, font family and modifier through unchanged.
 */
package se.tv4.tv4play.ui.mobile.player

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import se.tv4.tv4play.domain.model.content.parental.ParentalRating

/**
 * Makes the same ContentWarningOverlay call again in the given box.
 */
@Composable
internal fun ContentWarningBoxLambda(
    mdScope: BoxScope,
    rating: ParentalRating,
    show: State<Boolean>,
    fontFamily: FontFamily,
    modifier: Modifier,
) {
    // Making mdScope the receiver lets the overlay call resolve against the caller's BoxScope.
    with(mdScope) {
        ContentWarningOverlay(rating, show, fontFamily, modifier)
    }
}
