/*
 * Builds the clickable image card for one row item. A click reports that same item to the row's
 * handler, and the card is painted with the app's background color. It uses the interaction source
 * that StandardCardLayout supplies to its imageCard slot instead of creating its own.
 */
package se.tv4.tv4play.ui.tv.fallback

import androidx.compose.foundation.background
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.tv.material3.CardLayoutDefaults
import androidx.tv.material3.ExperimentalTvMaterial3Api
import fi.welnevik.R
import se.tv4.tv4play.domain.model.content.fallback.FallbackPageRowItem

@OptIn(ExperimentalTvMaterial3Api::class)
@Composable
internal fun PageRowCardContent(
    onClick: (FallbackPageRowItem) -> Unit,
    item: FallbackPageRowItem,
    activity: TvFallbackActivity,
    interactionSource: MutableInteractionSource
) {
    CardLayoutDefaults.ImageCard(
        onClick = { onClick(item) },
        interactionSource = interactionSource,
        modifier = Modifier.background(Color(activity.getColor(R.color.background)), RectangleShape)

    ) {
        PageRowImageContent(item)
    }
}
