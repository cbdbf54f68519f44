package se.tv4.tv4play.ui.mobile.message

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
import se.tv4.tv4play.ui.mobile.PhoneScreens.idleUntil
import se.tv4.tv4play.ui.mobile.StandInServersTest
import se.tv4.tv4play.ui.mobile.message.modal.ModalMessageActivity
import se.tv4.tv4play.ui.mobile.page.StartPage
import stand.rest.StandIns

/**
 * The phone shell's messages: a service message published on the messages stand-in shows in its banner, and a
 * modal message set in Remote Config (its stand-in) opens the modal message screen when the shell loads the config.
 */
@RunWith(RobolectricTestRunner::class)
class ServiceMessagesTest : StandInServersTest() {
    @Test
    fun bannerShowsThePublishedServiceMessage() {
        // The POST's response body is kept so that the finally block can find the new message's
        // "id" in it and delete exactly that message.
        val id = send("POST", "http://127.0.0.1:${StandIns.MESSAGES}/messages", """{"content":"Maintenance tonight","level":"ATTENTION","mode":"REGULAR"}""")
        try {
            val activity = StartPage.open().requireActivity()
            val text = activity.findViewById<TextView>(R.id.message_text)
            idleUntil("the message banner") { text.isShown }
            assertEquals("Maintenance tonight", text.text.toString())
        } finally {
            send("DELETE", "http://127.0.0.1:${StandIns.MESSAGES}/messages/" + Regex("\"id\":\"([^\"]+)\"").find(id)!!.groupValues[1], null)
        }
    }

    @Test
    fun modalMessageFromRemoteConfigOpensTheModal() {
        val url = "http://127.0.0.1:${StandIns.REMOTE_CONFIG}/config/modal_messages"
        send("PUT", url, """[{"date":"2026-01-01T10:00:00Z","message":"New terms","url":"about:blank","isBlocking":false,"appliesToNonGoogleDevice":true}]""")
        try {
            val activity = StartPage.open().requireActivity()
            var started: android.content.Intent? = null
            idleUntil("the modal message") {
                // nextStartedActivity removes each intent it returns, so starts of other
                // activities are dropped and polling goes on; the elvis keeps the first
                // ModalMessageActivity intent once it is found.
                started = started ?: shadowOf(activity).nextStartedActivity?.takeIf { it.component?.className == ModalMessageActivity::class.java.name }
                started != null
            }
            // Robolectric records the start without launching anything, so the captured intent is
            // used to build the modal screen here.
            val modal = Robolectric.buildActivity(ModalMessageActivity::class.java, started).setup().get()
            assertEquals("New terms", modal.findViewById<TextView>(R.id.messageTitle).text.toString())
        } finally {
            send("DELETE", url, null)
        }
    }

    /**
     * Sends any method with an optional JSON body and returns the response text; a null json sends
     * no body, as the DELETE calls do, and use closes the response.
     */
    private fun send(method: String, url: String, json: String?): String =
        OkHttpClient().newCall(Request.Builder().url(url).method(method, json?.toRequestBody("application/json".toMediaType())).build())
            .execute().use { it.body!!.string() }
}
