/*
 * Composes one carousel entry as a StandardCardLayout, with PageRowCardContent in the image slot
 * and PageRowTextContent in the title slot. The click handler and the activity pass straight
 * through to the card.
 */
package se.tv4.tv4play.ui.tv.fallback

import androidx.compose.runtime.Composable
import androidx.tv.material3.ExperimentalTvMaterial3Api
import androidx.tv.material3.StandardCardLayout
import se.tv4.tv4play.domain.model.content.fallback.FallbackPageRowItem

@OptIn(ExperimentalTvMaterial3Api::class)
@Composable
internal fun PageRowItemsContent(
    item: FallbackPageRowItem,
    onClick: (FallbackPageRowItem) -> Unit,
    activity: TvFallbackActivity
) {
    StandardCardLayout(
        imageCard = { interactionSource -> PageRowCardContent(onClick, item, activity, interactionSource) },
        title = { PageRowTextContent(item) }
    )
}
