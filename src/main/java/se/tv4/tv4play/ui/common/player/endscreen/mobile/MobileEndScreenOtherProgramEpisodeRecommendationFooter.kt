/*
 * Lays out the footer of the mobile end screen: an episode image card beside or above the
 * recommendation actions. FooterByOrientation reads the device orientation when it composes and
 * passes every value to FooterRow or FooterColumn. Those two differ only in how they size and
 * arrange the card, a spacer and the actions. A null image URL, subtitle or tags list becomes an
 * empty value before it reaches the card. When dimmed, the card gets zero alpha but keeps its
 * width, so the actions do not shift.
 */
package se.tv4.tv4play.ui.common.player.endscreen.mobile

import android.content.res.Configuration
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import se.tv4.tv4play.ui.common.player.endscreen.EndScreenRecommendationFooterActions
import se.tv4.tv4play.ui.common.player.endscreen.TargetPlatform
import se.tv4.tv4play.ui.common.util.device.targetPlatform

// Landscape always lays out as a row; portrait picks the layout from the target platform.
@Composable
internal fun FooterByOrientation(modifier: Modifier, targetPlatform: TargetPlatform, programMessage: Int, nextEpisodeMessage: Int, autoplayMessage: Int, autoplaySeconds: Int, autoPlayFormat: String?, imageUrl: String?, title: String? = null, subtitle: String?, tags: List<String>?, durationMinutes: Int?, seasonLabel: String? = null, episodeNumber: Int? = null, dimmed: Boolean, onPlayNextEpisode: (Boolean) -> Unit, onOpenRecommendedTitles: () -> Unit) {
    // The value comes from LocalConfiguration, so the layout choice follows the orientation
    // current at each composition.
    val isLandscape = LocalConfiguration.current.orientation == Configuration.ORIENTATION_LANDSCAPE

    if (isLandscape) {
        // The arguments are positional, and FooterRow takes targetPlatform before modifier, the
        // reverse of FooterColumn. Keep each list in its callee's order: swapping neighbours of
        // the same type, such as the Int message ids or the String fields, still compiles but
        // shows the wrong text.
        FooterRow(
            targetPlatform,
            modifier,
            programMessage,
            nextEpisodeMessage,
            autoplayMessage,
            autoplaySeconds,
            autoPlayFormat,
            imageUrl,
            title,
            subtitle,
            tags,
            durationMinutes,
            seasonLabel,
            episodeNumber,
            dimmed,
            onOpenRecommendedTitles,
            onPlayNextEpisode
        )
    } else {
        FooterColumn(
            modifier,
            targetPlatform,
            programMessage,
            nextEpisodeMessage,
            autoplayMessage,
            autoplaySeconds,
            autoPlayFormat,
            imageUrl,
            title,
            subtitle,
            tags,
            durationMinutes,
            seasonLabel,
            episodeNumber,
            dimmed,
            onOpenRecommendedTitles,
            onPlayNextEpisode
        )
    }
}

@Composable
internal fun FooterRow(targetPlatform: TargetPlatform, modifier: Modifier, programMessage: Int, nextEpisodeMessage: Int, autoplayMessage: Int, autoplaySeconds: Int, autoPlayFormat: String?, imageUrl: String?, title: String? = null, subtitle: String?, tags: List<String>?, durationMinutes: Int?, seasonLabel: String? = null, episodeNumber: Int? = null, dimmed: Boolean, onOpenRecommendedTitles: () -> Unit, onPlayNextEpisode: (Boolean) -> Unit) {
    Row(modifier = modifier, verticalAlignment = Alignment.Bottom) {
        val isPhone = targetPlatform == TargetPlatform.PHONE
        // On a phone the card takes half the row width, and on other platforms 35%.
        episodeImageCard(Modifier.fillMaxWidth(if (isPhone) .5F else .35F).alpha(if (dimmed) 0F else 1F), imageUrl.orEmpty(), title, subtitle.orEmpty(), tags.orEmpty(), durationMinutes, seasonLabel, episodeNumber)
        // Phones get a fixed 16dp gap. Other platforms push the actions further right with a
        // spacer taking 35% of the width left after the card. For example, a 1000dp row gives a
        // 350dp card, a gap of about 228dp, and the remaining width to the actions.
        Spacer(if (isPhone) Modifier.size(16.dp) else Modifier.fillMaxWidth(.35F))
        EndScreenRecommendationFooterActions(
            LocalContext.current.targetPlatform(),
            programMessage,
            nextEpisodeMessage,
            autoplayMessage,
            autoplaySeconds,
            autoPlayFormat,
            true,
            dimmed,
            onOpenRecommendedTitles,
            onPlayNextEpisode,
        )
    }
}

@Composable
internal fun FooterColumn(modifier: Modifier, targetPlatform: TargetPlatform, programMessage: Int, nextEpisodeMessage: Int, autoplayMessage: Int, autoplaySeconds: Int, autoPlayFormat: String?, imageUrl: String?, title: String? = null, subtitle: String?, tags: List<String>?, durationMinutes: Int?, seasonLabel: String? = null, episodeNumber: Int? = null, dimmed: Boolean, onOpenRecommendedTitles: () -> Unit, onPlayNextEpisode: (Boolean) -> Unit) {
    val isPhone = targetPlatform == TargetPlatform.PHONE
    // In portrait a phone stacks the card above the actions at full width. Larger platforms keep a
    // side-by-side row, but with the card at half width and only a fixed 16dp gap, unlike the
    // landscape row.
    if (isPhone) {
        Column(modifier = modifier) {
            episodeImageCard(Modifier.fillMaxWidth(1F).alpha(if (dimmed) 0F else 1F), imageUrl.orEmpty(), title, subtitle.orEmpty(), tags.orEmpty(), durationMinutes, seasonLabel, episodeNumber)
            // An 8dp vertical gap separates the full-width card from the actions stacked below it.
            Spacer(Modifier.height(8.dp))
            EndScreenRecommendationFooterActions(
                LocalContext.current.targetPlatform(),
                programMessage,
                nextEpisodeMessage,
                autoplayMessage,
                autoplaySeconds,
                autoPlayFormat,
                true,
                dimmed,
                onOpenRecommendedTitles,
                onPlayNextEpisode,
            )
        }
    } else {
        Row(modifier = modifier, verticalAlignment = Alignment.Bottom) {
            // The card takes half the row width here, wider than the 35% used on these platforms
            // in landscape.
            episodeImageCard(Modifier.fillMaxWidth(.5F).alpha(if (dimmed) 0F else 1F), imageUrl.orEmpty(), title, subtitle.orEmpty(), tags.orEmpty(), durationMinutes, seasonLabel, episodeNumber)
            Spacer(Modifier.size(16.dp))
            EndScreenRecommendationFooterActions(
                LocalContext.current.targetPlatform(),
                programMessage,
                nextEpisodeMessage,
                autoplayMessage,
                autoplaySeconds,
                autoPlayFormat,
                true,
                dimmed,
                onOpenRecommendedTitles,
                onPlayNextEpisode,
            )
        }
    }
}
