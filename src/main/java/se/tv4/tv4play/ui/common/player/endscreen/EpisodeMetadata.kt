/*
 * Lays out one row of optional episode facts, spaced 16 dp apart and centred vertically, and shows
 * each item only when its data is present. The rating gets a rounded translucent badge. The
 * country list and the season count use the smaller muted label defined at the end of the file.
 */
package se.tv4.tv4play.ui.common.player.endscreen

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import fi.welnevik.R

@Composable
fun EpisodeMetadata(
    modifier: Modifier = Modifier,
    episodeRating: String?,
    countries: List<String>?,
    numberOfSeasons: Int?,
) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(space = 16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // A blank rating such as "  " is skipped as well as null, so the badge never appears
        // empty.
        if (!episodeRating.isNullOrBlank()) {
            Text(
                text = episodeRating,
                modifier = Modifier
                    .wrapContentWidth()
                    .background(colorResource(R.color.white_alpha_20), shape = RoundedCornerShape(8.dp))
                    .padding(4.dp),
                style = MaterialTheme.typography.labelLarge
            )
        }

        // joinToString uses ", " by default, so listOf("SE", "NO") renders as "SE, NO". An empty
        // list is skipped just like null.
        if (!countries.isNullOrEmpty()) {
            EpisodeMetadataLabel(text = countries.joinToString())
        }

        // Zero seasons is still shown. The count both selects the plural form and fills the format
        // argument, so 1 and 3 can pick different strings, each with its number inserted.
        if (numberOfSeasons != null) {
            EpisodeMetadataLabel(
                text = LocalContext.current.resources.getQuantityString(R.plurals.general__number_of_seasons, numberOfSeasons, numberOfSeasons)
            )
        }
    }
}

/**
 * Shared label look: 12 sp text in the white_alpha_70 colour resource, set directly rather than
 * taken from MaterialTheme typography.
 */
@Composable
fun EpisodeMetadataLabel(
    modifier: Modifier = Modifier,
    text: String
) = Text(
    text = text,
    modifier = modifier,
    style = TextStyle(
        color = colorResource(R.color.white_alpha_70),
        fontSize = 12.sp
    )
)
