package se.tv4.tv4play.ui.tv.login.fragments.activation

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import fi.welnevik.R
import java.time.Duration
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import se.tv4.tv4play.api.remoteconfig.RemoteConfigCache
import se.tv4.tv4play.api.storage.UserStore
import se.tv4.tv4play.services.account.impl.AuthServiceImplTest
import se.tv4.tv4play.ui.mobile.PhoneScreens
import se.tv4.tv4play.ui.mobile.PhoneScreens.idleUntil
import se.tv4.tv4play.ui.mobile.StandInServersTest
import se.tv4.tv4play.ui.tv.login.HubLoginActivity

/**
 * TV sign-in with an activation code, under the app's own graph: the login options open the code
 * screen, which shows the code the activation stand-in issued; once a signed-in user confirms it the
 * TV is signed in and the login closes. A code nobody confirms runs out into the error dialog.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
class ActivationCodeFragmentTest : StandInServersTest() {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = PhoneScreens.startup()

    private fun idle(millis: Long = 100) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /** Opens the login options and picks the activation code; returns the activity and the code shown. */
    private fun openCodeScreen(): Pair<HubLoginActivity, String> {
        val login = Robolectric.buildActivity(HubLoginActivity::class.java, HubLoginActivity.createLoginIntent(app)).setup().get()
        idle()
        // Moving onto the "activation code" option selects it.
        val options = login.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.login_options_list)
        val option = (0 until options.childCount).map { options.getChildAt(it) }
            .single { it.findViewById<TextView>(R.id.login_option_label).text == app.getString(R.string.log_in_activation_code__menu_option) }
        option.requestFocus()
        idleUntil("the code") { login.findViewById<View>(R.id.code_container)?.visibility == View.VISIBLE }
        val code = listOf(R.id.first, R.id.second, R.id.third, R.id.fourth).joinToString("") { login.findViewById<TextView>(it).text }
        return login to code
    }

    @Test
    fun confirmedCodeSignsTheTvIn() {
        val (login, code) = openCodeScreen()
        assertEquals(4, code.length)
        assertFalse(code.contains("-"))

        // The user confirms the shown code on another device, signed in there.
        val activationUrl = GlobalContext.get().get<RemoteConfigCache>().currentConfig().activationApiUrl
        val accountUrl = GlobalContext.get().get<RemoteConfigCache>().currentConfig().accountApiUrl
        val (phoneToken, _) = AuthServiceImplTest.register(accountUrl, "living-room@example.com")
        val confirm = Request.Builder().url(activationUrl + "confirm").header("Authorization", "Bearer $phoneToken")
            .post("""{"userCode":"$code"}""".toRequestBody("application/json".toMediaType())).build()
        assertEquals(204, OkHttpClient().newCall(confirm).execute().use { it.code })

        // The next poll (every 5 s) finds the confirmation.
        idle(5_000)
        idleUntil("the login to finish") { login.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(login).resultCode)
        assertEquals("living-room@example.com", GlobalContext.get().get<UserStore>().getUser().username)
    }

    @Test
    fun unconfirmedCodeRunsOutIntoTheErrorDialog() {
        val (login, _) = openCodeScreen()
        // Fifteen minutes pass (on the boot clock) without anyone confirming the code.
        idle(16 * 60 * 1000L)
        idleUntil("the error dialog") { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(app.getString(R.string.general__retry), dialog.getButton(AlertDialog.BUTTON_POSITIVE).text)
        assertFalse(login.isFinishing)
        assertTrue(GlobalContext.get().get<UserStore>().getUser().username.isEmpty())
    }
}
