package se.tv4.tv4play.ui.tv.mylist

import android.app.Application
import android.os.Looper
import com.apollographql.apollo3.ApolloClient
import com.apollographql.apollo3.network.http.DefaultHttpEngine
import java.net.ServerSocket
import java.time.Duration
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import se.tv4.tv4play.api.clientgateway.impl.UserApiImpl
import se.tv4.tv4play.domain.model.account.UserProfile
import stand.gateway.Gateway

/** The profile shown on My list on TV: the account's active profile from the gateway, none when signed out. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MyListViewModelTest {
    private val port = ServerSocket(0).use { it.localPort }

    @Before
    fun start() = Gateway.start(port)

    @After
    fun stop() = Gateway.stop()

    private fun viewModel(token: String?): MyListViewModel {
        val okHttpClient = OkHttpClient.Builder()
            .addInterceptor { chain ->
                val request = chain.request().newBuilder()
                if (token != null) request.header("Authorization", "Bearer $token")
                chain.proceed(request.build())
            }
            .build()
        return MyListViewModel(UserApiImpl(ApolloClient.Builder().serverUrl("http://127.0.0.1:$port/graphql").httpEngine(DefaultHttpEngine(okHttpClient)).build()))
    }

    private fun MyListViewModel.awaitProfile(): UserProfile? {
        var answered = false
        var profile: UserProfile? = null
        activeProfile.observeForever { answered = true; profile = it }
        val deadline = System.currentTimeMillis() + 20_000
        while (!answered) {
            check(System.currentTimeMillis() < deadline) { "no profile answer" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(10)
        }
        return profile
    }

    @Test
    fun activeProfileOfTheAccountIsShown() {
        val viewModel = viewModel("user-1")
        viewModel.fetchActiveProfile()
        assertEquals("Main", viewModel.awaitProfile()?.name)
    }

    @Test
    fun signedOutListShowsNoProfile() {
        // The gateway refuses the profiles of a caller that is not signed in.
        val viewModel = viewModel(null)
        viewModel.fetchActiveProfile()
        assertNull(viewModel.awaitProfile())
    }
}
