/*
 * Drives the AccountWebHostViewModel resolved from the Koin graph. Each test builds it after
 * startup, hands onWebAuthResultReceived one bridge message and then waits through awaitState
 * until loginState leaves LOADING. The success test gets a real message by fetching and posting
 * the login page with OkHttp, and it also watches loginSuccess and the stored user. The other
 * tests pass hand-written JSON and check that the user store stays at User.EMPTY.
 */
package se.tv4.tv4play.ui.mobile.login

import android.os.Looper
import com.google.gson.Gson
import java.time.Duration
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import se.tv4.tv4play.domain.model.account.User
import se.tv4.tv4play.ui.mobile.PhoneScreens
import se.tv4.tv4play.ui.mobile.StandInServersTest
import se.tv4.tv4play.ui.mobile.login.AccountWebHostViewModel.MobileLoginState

/**
 * Signing in on the account web page of the sign-in stand-in, with the view model the app's graph gives the account
 * web host: the tokens the page hands to the AvodAuthHostApi bridge sign the user in; a message without tokens, or
 * with tokens the backend refuses, does not.
 */
@RunWith(RobolectricTestRunner::class)
class AccountWebHostViewModelTest : StandInServersTest() {
    /**
     * PhoneScreens.startup has to run before the lookup so that GlobalContext holds the app's
     * modules; get() resolves the view model by the function's return type.
     */
    private fun viewModel(): AccountWebHostViewModel {
        PhoneScreens.startup()
        return GlobalContext.get().get()
    }

    /** Signs in on the login page as a person would and returns what the page posts to the bridge. */
    private fun signInOnPage(viewModel: AccountWebHostViewModel, username: String): String {
        val page = viewModel.remoteConfigCache.config.accountSiteLoginHost
        val client = viewModel.clientIdentity.clientName
        // The page is first requested with the client name as a query parameter and must answer
        // 200 before the form is posted to the same URL.
        OkHttpClient().newCall(Request.Builder().url("$page?client=$client").build()).execute().use {
            assertEquals(200, it.code)
        }
        val form = FormBody.Builder().add("username", username).add("password", "secret").add("client", client).build()
        val html = OkHttpClient().newCall(Request.Builder().url(page).post(form).build()).execute().use { it.body!!.string() }
        // The regex takes the double-quoted literal passed to AvodAuthHostApi.postMessage, quotes
        // included, and lets backslash escapes through; for postMessage("{\"t\":1}") the group is
        // "{\"t\":1}". If nothing matches, find returns null and the !! throws.
        val literal = Regex("""AvodAuthHostApi\.postMessage\(("(?:[^"\\]|\\.)*")\)""").find(html)!!.groupValues[1]
        // Gson reads the literal as a JSON string and undoes its escapes, so the example above
        // becomes {"t":1}.
        return Gson().fromJson(literal, String::class.java)
    }

    private fun AccountWebHostViewModel.awaitState(): MobileLoginState {
        val states = mutableListOf<MobileLoginState>()
        loginState.observeForever { states.add(it) }
        val deadline = System.currentTimeMillis() + 20_000
        // Each pass advances the main looper by 500 ms and sleeps 10 ms of real time, so that
        // main-thread and background work both progress; after 20 s of wall time, check fails and
        // lists every state seen.
        while (states.lastOrNull().let { it == null || it == MobileLoginState.LOADING }) {
            check(System.currentTimeMillis() < deadline) { "no sign-in answer, states $states" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
            Thread.sleep(10)
        }
        return states.last()
    }

    @Test
    fun tokensFromTheAccountPageSignTheUserIn() {
        val viewModel = viewModel()
        PhoneScreens.register("web@example.com")
        var succeeded = false
        viewModel.loginSuccess.observeForever { succeeded = true }

        viewModel.onWebAuthResultReceived(signInOnPage(viewModel, "web@example.com"))

        assertEquals(MobileLoginState.SUCCESS, viewModel.awaitState())
        assertTrue(succeeded)
        assertEquals("web@example.com", PhoneScreens.userStore().getUser().username)
    }

    @Test
    fun messageWithoutTokensIsAnError() {
        val viewModel = viewModel()
        viewModel.onWebAuthResultReceived("{}")
        assertEquals(MobileLoginState.ERROR, viewModel.awaitState())
        assertEquals(User.EMPTY, PhoneScreens.userStore().getUser())
    }

    @Test
    fun refusedTokensFailAfterTheRetries() {
        val viewModel = viewModel()
        viewModel.onWebAuthResultReceived("""{"accessToken":"forged","refreshToken":"forged"}""")
        assertEquals(MobileLoginState.FAILURE, viewModel.awaitState())
        assertEquals(User.EMPTY, PhoneScreens.userStore().getUser())
    }
}
