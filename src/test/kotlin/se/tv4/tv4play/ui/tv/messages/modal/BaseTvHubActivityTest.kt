package se.tv4.tv4play.ui.tv.messages.modal

import android.content.Intent
import android.widget.Button
import android.widget.TextView
import fi.welnevik.R
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import se.tv4.tv4play.ui.mobile.PhoneScreens
import se.tv4.tv4play.ui.mobile.PhoneScreens.idleUntil
import se.tv4.tv4play.ui.mobile.StandInServersTest
import se.tv4.tv4play.ui.tv.navigation.TvHubActivity
import stand.rest.StandIns

/**
 * The TV hub's start opens the modal message screen over it: a modal message set in Remote Config (its stand-in)
 * shows there, and closing it marks it shown, so at the hub's next start there is none and the screen finishes.
 */
@RunWith(RobolectricTestRunner::class)
class BaseTvHubActivityTest : StandInServersTest() {
    @Test
    fun hubStartShowsTheModalMessageOnce() {
        val url = "http://127.0.0.1:${StandIns.REMOTE_CONFIG}/config/modal_messages"
        send("PUT", url, """[{"date":"2026-01-02T10:00:00Z","message":"Planned maintenance","url":"about:blank","isBlocking":false,"appliesToNonGoogleDevice":true}]""")
        try {
            PhoneScreens.startup()
            PhoneScreens.television()
            val modal = Robolectric.buildActivity(BaseTvHubActivity::class.java, modalStartedByHub()).setup().get()
            idleUntil("the modal message") { modal.supportFragmentManager.fragments.any { it is MessageModalFragment } }
            assertEquals("Planned maintenance", modal.findViewById<TextView>(R.id.messageTitle).text.toString())
            modal.findViewById<Button>(R.id.closeButton).performClick()
            idleUntil("the modal closes") { modal.isFinishing }

            val next = Robolectric.buildActivity(BaseTvHubActivity::class.java, modalStartedByHub()).setup().get()
            idleUntil("no message: the modal finishes") { next.isFinishing }
            assertEquals(emptyList<Any>(), next.supportFragmentManager.fragments)
        } finally {
            send("DELETE", url, null)
        }
    }

    @Test
    fun resumeLeavesOneModalMessage() {
        val url = "http://127.0.0.1:${StandIns.REMOTE_CONFIG}/config/modal_messages"
        send("PUT", url, """[{"date":"2026-01-02T10:00:00Z","message":"Planned maintenance","url":"about:blank","isBlocking":true,"appliesToNonGoogleDevice":true}]""")
        try {
            PhoneScreens.startup()
            PhoneScreens.television()
            val controller = Robolectric.buildActivity(BaseTvHubActivity::class.java, modalStartedByHub()).setup()
            val modal = controller.get()
            idleUntil("the modal message") { modal.supportFragmentManager.fragments.any { it is MessageModalFragment } }
            // Back in front (after the home screen, say): the messages load again and bring the same message.
            val shown = modal.viewModel.messages.value
            controller.pause().resume()
            idleUntil("the messages loaded again") { modal.viewModel.messages.value !== shown }
            assertEquals(1, modal.supportFragmentManager.fragments.count { it is MessageModalFragment })
        } finally {
            send("DELETE", url, null)
        }
    }

    /** Starts the hub as the start does and returns the modal screen's intent among what the hub started. */
    private fun modalStartedByHub(): Intent {
        val hub = Robolectric.buildActivity(TvHubActivity::class.java).setup().get()
        return generateSequence { shadowOf(hub).nextStartedActivity }
            .first { it.component?.className == BaseTvHubActivity::class.java.name }
    }

    private fun send(method: String, url: String, json: String?) =
        OkHttpClient().newCall(Request.Builder().url(url).method(method, json?.toRequestBody("application/json".toMediaType())).build())
            .execute().close()
}
