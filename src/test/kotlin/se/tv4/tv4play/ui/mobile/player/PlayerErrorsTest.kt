package se.tv4.tv4play.ui.mobile.player

import android.content.Intent
import fi.welnevik.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import se.tv4.tv4play.ui.mobile.StandInServersTest
import se.tv4.tv4play.ui.mobile.portability.PortabilityActivity
import se.tv4.tv4play.ui.mobile.PhoneScreens

/**
 * The errors the playback stand-in answers reach the phone player through the app's own classes: each
 * shows its message, and the player then does what the error type calls for (an expired asset or a
 * missing subscription closes it, a wrong country opens the portability screen, which says so).
 */
@RunWith(RobolectricTestRunner::class)
class PlayerErrorsTest : StandInServersTest() {
    @Test
    fun eachPlaybackErrorShowsItsMessage() {
        val app = RuntimeEnvironment.getApplication()
        PhoneScreens.playerPlatform()

        // Past its playableUntil: ASSET_EXPIRED.
        play("movie-garden", app.getString(R.string.error_message__loading_failure__content)).let { (player, _) ->
            assertTrue(player.isFinishing)
        }
        // A Plus title for a viewer without it: MISSING_SUBSCRIPTION.
        play("movie-orbit", app.getString(R.string.error_subscription_title)).let { (player, _) ->
            assertTrue(player.isFinishing)
        }
        // Playable in Sweden only, asked from Finland: ASSET_PLAYBACK_INVALID_GEO_LOCATION.
        play("clip-weather", app.getString(R.string.error_message__problem_general)).let { (_, next) ->
            assertEquals(PortabilityActivity::class.java.name, next?.component?.className)
            // The portability screen tells the viewer why.
            val portability = Robolectric.buildActivity(PortabilityActivity::class.java, next).setup().get()
            assertTrue(PhoneScreens.texts(portability.window.decorView).contains(app.getString(R.string.player__error_message__geo_location_headline)))
        }
    }

    /** Opens the player on [assetId] until [message] shows; gives the player and the screen it started. */
    private fun play(assetId: String, message: String): Pair<PlayerActivity, Intent?> {
        val app = RuntimeEnvironment.getApplication()
        val controller = Robolectric.buildActivity(PlayerActivity::class.java, PhoneScreens.playerIntent(PlayerActivity::class.java, assetId)).setup()
        // The error dialog has its own window.
        PhoneScreens.idleUntil("\"$message\" for $assetId", onTimeout = { "${PhoneScreens.windows().flatMap { PhoneScreens.composeTexts(it) }}" }) {
            message in PhoneScreens.windows().flatMap { PhoneScreens.composeTexts(it) }
        }
        val next = shadowOf(app).nextStartedActivity
        controller.pause().stop().destroy()
        return controller.get() to next
    }
}
