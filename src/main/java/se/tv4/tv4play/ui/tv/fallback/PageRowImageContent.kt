/*
 * Draws a row item's image from its drawable resource id at a fixed 200 by 113 dp, close to a 16:9
 * frame, which matches the 200 dp width of the caption column below it.
 */
package se.tv4.tv4play.ui.tv.fallback

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import se.tv4.tv4play.domain.model.content.fallback.FallbackPageRowItem

@Composable
internal fun PageRowImageContent(item: FallbackPageRowItem) {
    Image(
        painterResource(id = item.image),
        null,
        modifier = Modifier
            .width(200.dp)
            .height(113.dp)
    )
}
