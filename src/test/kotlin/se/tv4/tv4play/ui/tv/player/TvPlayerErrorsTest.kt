package se.tv4.tv4play.ui.tv.player

import android.content.DialogInterface
import com.google.gson.JsonParser
import fi.welnevik.R
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import se.tv4.tv4play.ui.mobile.PhoneScreens
import se.tv4.tv4play.ui.mobile.StandInServersTest
import stand.rest.StandIns

/**
 * An asset the playback stand-in refuses reaches the TV player through the app's own classes, which
 * act on its error type: a missing subscription closes the player, a wrong country shows the geo
 * dialog whose OK closes it, and a stream limit shows its message.
 */
@RunWith(RobolectricTestRunner::class)
class TvPlayerErrorsTest : StandInServersTest() {
    @Test
    fun eachPlaybackErrorShowsItsMessage() {
        val app = RuntimeEnvironment.getApplication()
        PhoneScreens.playerPlatform()

        // A Plus title for a viewer without it: MISSING_SUBSCRIPTION closes the player.
        play("movie-orbit", app.getString(R.string.error_subscription_title)) { player, _ ->
            assertTrue(player.isFinishing)
        }

        // Playable in Sweden only, asked from Finland: ASSET_PLAYBACK_INVALID_GEO_LOCATION; its dialog's OK closes the player.
        play("clip-weather", app.getString(R.string.player__error_message__geo_location_headline)) { player, _ ->
            assertFalse(player.isFinishing)
            player.dialog!!.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
            PhoneScreens.idleUntil("the player to close") { player.isFinishing }
        }

        // The same viewer already streams on two other devices: STREAM_LIMIT_REACHED, and the dialog names those devices.
        val user = "tv-streams@example.com"
        PhoneScreens.register(user)
        PhoneScreens.signIn(user)
        streamElsewhere(user, "ios", "iPhone 15")
        streamElsewhere(user, "android", "Pixel 8")
        play("movie-harbour", app.getString(R.string.player__stream_limit__headline)) { player, shown ->
            assertTrue(shown.toString(), "iPhone · iPhone 15" in shown && "Android · Pixel 8" in shown)
            assertFalse(player.isFinishing)
        }
    }

    /** Opens the TV player on [assetId] as a TV page does, until [message] shows; [check]s the player and what it shows then. */
    private fun play(assetId: String, message: String, check: (TvPlayerActivity, List<String>) -> Unit) {
        val controller = Robolectric.buildActivity(TvPlayerActivity::class.java, PhoneScreens.playerIntent(TvPlayerActivity::class.java, assetId)).setup()
        PhoneScreens.idleUntil("\"$message\" for $assetId", onTimeout = { "${controller.get().playerViewModel.contentState.value}, ${shown()}" }) {
            message in shown()
        }
        check(controller.get(), shown())
        controller.pause().stop().destroy()
    }

    /** The error dialogs have their own windows: the texts of every window (Compose and views). */
    private fun shown(): List<String> = PhoneScreens.windows().flatMap { PhoneScreens.composeTexts(it) + PhoneScreens.texts(it) }

    /** [user] signs in on another device and starts a stream there, as that device's player asks the playback API. */
    private fun streamElsewhere(user: String, device: String, model: String) {
        val http = OkHttpClient()
        val login = """{"username":"$user","password":"secret"}""".toRequestBody("application/json".toMediaType())
        val token = http.newCall(Request.Builder().url("http://127.0.0.1:${StandIns.ACCOUNT}/login").post(login).build()).execute()
            .use { JsonParser.parseString(it.body!!.string()).asJsonObject["accessToken"].asString }
        val play = "http://127.0.0.1:${StandIns.PLAYBACK}/play/movie-harbour?service=tv4&device=$device&device_model=$model&protocol=dash"
        http.newCall(Request.Builder().url(play).header("Authorization", "Bearer $token").build()).execute()
            .use { check(it.isSuccessful) { "play on $device: ${it.code}" } }
    }
}
