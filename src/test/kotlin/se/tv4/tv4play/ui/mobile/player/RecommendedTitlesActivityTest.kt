/*
 * Builds the recommended-titles screen from an intent holding one recommended movie and the id of
 * the asset that was playing, presses "Play now" through the Compose rule, and reads the activity
 * Robolectric recorded as started from it. The checks look at the started intent's component and
 * its asset extra, so they follow the player launch intent as this screen fills it.
 */
package se.tv4.tv4play.ui.mobile.player

import android.app.Application
import android.content.Intent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import se.tv4.tv4play.ui.common.player.endscreen.RecommendedProgramAsset
import se.tv4.tv4play.ui.mobile.StandInServersTest

/** The phone's recommended titles after the player, under the app's own graph: playing a title opens the player on it. */
@RunWith(RobolectricTestRunner::class)
class RecommendedTitlesActivityTest : StandInServersTest() {
    private val app: Application = RuntimeEnvironment.getApplication()

    /**
     * The empty rule does not launch anything itself; it finds the Compose content of the activity
     * built below by Robolectric.buildActivity.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun playingARecommendationOpensThePlayerOnIt() {
        // Only the asset id matters to the final check; the other fields just fill the parcelable
        // so the screen can show the title.
        val movie = RecommendedProgramAsset.RecommendedMovie(
            assetId = "movie-1", title = "Harbour", background16x9ImageUrl = "", background2x3ImageUrl = "",
            logoImageUrl = "", description = "", trailerUrl = null, parentalRating = null,
            genres = listOf("Drama"), productionCountries = listOf("Sweden"), productionYear = "2022",
        )
        // The extra keys are literal strings here, so they must match the keys the screen reads,
        // or it gets no titles and "Play now" is never found.
        val intent = Intent(app, RecommendedTitlesActivity::class.java)
            .putExtra("KEY_PREVIOUS_PLAYING_ASSET_ID", "episode-1")
            .putParcelableArrayListExtra("KEY_RECOMMENDED_TITLES", arrayListOf(movie))
        val activity = Robolectric.buildActivity(RecommendedTitlesActivity::class.java, intent).setup().get()

        compose.onNodeWithText("Play now").performClick()

        // nextStartedActivity takes the recorded intent off the queue; if nothing was started it
        // is null and the next line throws.
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(PlayerActivity::class.java.name, next.component?.className)
        assertEquals("movie-1", next.getStringExtra("se.tv4.tv4play.asset"))
    }
}
