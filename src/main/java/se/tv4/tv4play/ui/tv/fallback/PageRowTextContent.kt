/*
 * Lays out an item's caption in a 200 dp column under its card: an optional title in labelMedium,
 * then the description in bodySmall, both white and start-aligned.
 */
package se.tv4.tv4play.ui.tv.fallback

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import se.tv4.tv4play.domain.model.content.fallback.FallbackPageRowItem

@Composable
internal fun PageRowTextContent(item: FallbackPageRowItem) {
    Column(
        modifier = Modifier.width(200.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // The 8 dp gap below the card goes on whichever text comes first.
        var topPadding = 8
        item.title?.let { title ->
            if (title.isNotEmpty()) {
                Text(
                    text = title,
                    modifier = Modifier.padding(start = 0.dp, top = topPadding.dp, end = 0.dp, bottom = 0.dp),
                    color = Color.White,
                    textAlign = TextAlign.Start,
                    style = MaterialTheme.typography.labelMedium
                )
                // Zeroing the value after the title leaves the description flush beneath it; a
                // null or empty title instead leaves the 8 dp on the description.
                topPadding = 0
            }
        }
        // The description Text is always emitted, with an empty string when the description is
        // null.
        val description = item.description.orEmpty()
        Text(
            text = description,
            modifier = Modifier.padding(start = 0.dp, top = topPadding.dp, end = 0.dp, bottom = 0.dp),
            color = Color.White,
            textAlign = TextAlign.Start,
            style = MaterialTheme.typography.bodySmall
        )
    }
}
