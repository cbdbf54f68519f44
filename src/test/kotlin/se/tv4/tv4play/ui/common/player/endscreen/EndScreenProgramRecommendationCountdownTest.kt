package se.tv4.tv4play.ui.common.player.endscreen

import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import fi.welnevik.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The phone end screen shown during the credits when only recommended titles follow: when its
 * countdown runs out, the recommended titles open as an automatic (not manual) choice.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class EndScreenProgramRecommendationCountdownTest {

    @Test
    fun countdownRunningOutOpensRecommendedTitlesAutomatically() {
        val opened = mutableListOf<Boolean>()
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent {
            EndScreenProgramRecommendationCountdown(
                TargetPlatform.PHONE,
                R.string.player_endscreen__credits__see_credits_cta,
                R.string.player_endscreen__credits__similar_titles_cta,
                R.string.player_endscreen__credits__similar_titles_countdown,
                1,
                { manual -> opened += manual },
            )
        }

        // The countdown waits in real time; the main looper runs what it resumes.
        val deadline = System.currentTimeMillis() + 5_000
        while (opened.isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50))
        }

        assertEquals(listOf(false), opened)
    }
}
