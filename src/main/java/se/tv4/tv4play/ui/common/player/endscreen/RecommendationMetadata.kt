/*
 * Renders one row of short labels for a recommended program: an optional age-rating badge first,
 * then fields picked by the program's variant. The row spaces items 16dp apart and centres them
 * vertically. Every non-badge label goes through showMetadataText, so all share one muted colour
 * and small type, and a missing or empty field is skipped rather than leaving a gap.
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
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.unit.dp

import fi.welnevik.R

@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun showRecommendationMetadata(modifier: Modifier = Modifier, recommendedProgram: RecommendedProgramAsset){
    Row(modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        verticalAlignment = Alignment.CenterVertically) {
        // The second let is a plain let, so it also runs when the rating chain is null; the blank
        // check then hides the badge. A code of "16" becomes the badge text "16+".
        recommendedProgram.parentalRating?.finland?.code?.let{"$it+"}.let{
            if(!it.isNullOrBlank()) Text(text = it, modifier = Modifier
                .wrapContentWidth()
                .background(
                    color = colorResource(id = R.color.white_alpha_20),
                    shape = RoundedCornerShape(8.dp)
                )
                .padding(4.dp),
                color = Color.White, style = MaterialTheme.typography.bodySmall)
        }
        when(recommendedProgram){
            is RecommendedProgramAsset.RecommendedMovie -> {
                recommendedProgram.productionYear.let{
                    if(!it.isNullOrEmpty()) showMetadataText(text = it)
                }
                // joinToString uses its default ", " separator, so genres ["Drama", "Comedy"] show
                // as "Drama, Comedy".
                if(recommendedProgram.genres.isNotEmpty())
                    showMetadataText(text = recommendedProgram.genres.joinToString())
                if(recommendedProgram.productionCountries.isNotEmpty())
                    showMetadataText(text = recommendedProgram.productionCountries.joinToString())
            }
            is RecommendedProgramAsset.RecommendedSeries -> {
                recommendedProgram.numberOfAvailableSeasons?.let {
                    // The count is passed twice: once to pick the plural form and once as the
                    // format argument. For example, 3 selects the plural form for 3 and fills in
                    // "3". A null count hides the label, but 0 is still shown.
                    showMetadataText(text = pluralStringResource(R.plurals.general__number_of_seasons, it, it))
                }
            }
            is RecommendedProgramAsset.RecommendedSportEvent -> {
                // League, round and arena always appear in this fixed order, and each is dropped
                // when null or empty.
                recommendedProgram.league.let{
                    if(!it.isNullOrEmpty()) showMetadataText(text = it)
                }
                recommendedProgram.round.let{
                    if(!it.isNullOrEmpty()) showMetadataText(text = it)
                }
                recommendedProgram.arena.let{
                    if(!it.isNullOrEmpty()) showMetadataText(text = it)
                }
            }
        }
    }
}

/**
 * Shared style for secondary labels: 70% white text in the theme's bodySmall type, with no
 * background.
 */
@Composable
fun showMetadataText(modifier: Modifier = Modifier, text: String){
    Text(text = text,
        modifier = modifier,
        color = colorResource(id = R.color.white_alpha_70), style = MaterialTheme.typography.bodySmall)
}
