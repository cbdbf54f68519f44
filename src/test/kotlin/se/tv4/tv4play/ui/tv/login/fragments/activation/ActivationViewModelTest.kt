package se.tv4.tv4play.ui.tv.login.fragments.activation

import android.app.Application
import android.os.Looper
import android.os.SystemClock
import androidx.lifecycle.LiveData
import com.google.gson.Gson
import io.reactivex.subjects.PublishSubject
import java.time.Duration
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import se.tv4.tv4play.api.account.impl.ActivationRestApi
import se.tv4.tv4play.api.account.impl.AuthApiImpl
import se.tv4.tv4play.api.account.impl.AuthRestApi
import se.tv4.tv4play.api.account.impl.OauthRestApi
import se.tv4.tv4play.api.activation.impl.ActivationServiceImpl
import se.tv4.tv4play.api.remoteconfig.impl.MemoryRemoteConfigCache
import se.tv4.tv4play.api.remoteconfig.impl.RemoteConfigMapperImpl
import se.tv4.tv4play.app.util.ClientIdentityImpl
import se.tv4.tv4play.app.util.TV4BuildConfig
import se.tv4.tv4play.domain.model.account.InitActivationResult
import se.tv4.tv4play.domain.model.account.User
import se.tv4.tv4play.services.account.AccountServiceEvent
import se.tv4.tv4play.services.account.SetUserAction
import se.tv4.tv4play.services.account.impl.AuthServiceImplTest
import se.tv4.tv4play.services.account.impl.MemoryUserStore
import se.tv4.tv4play.services.util.EventBus
import se.tv4.tv4play.services.util.RequestState
import se.tv4.tv4play.services.util.ResourceState
import stand.rest.StandIns

/**
 * TV login with an activation code against the activation and account stand-ins: the code is shown,
 * the view model polls until a signed-in user confirms it and then signs the TV in; a code nobody
 * confirms runs out; an unreachable activation server ends in an error state.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ActivationViewModelTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val urls = MemoryRemoteConfigCache(app, RemoteConfigMapperImpl(Gson()), TV4BuildConfig(app)).currentConfig()
    private val userStore = MemoryUserStore()
    private val events = mutableListOf<Any>()

    @Before
    fun setUp() = StandIns.startAll()

    @After
    fun tearDown() = StandIns.stopAll()

    private fun retrofit(baseUrl: String) = Retrofit.Builder().baseUrl(baseUrl).addConverterFactory(GsonConverterFactory.create()).build()

    private fun viewModel(activationUrl: String = urls.activationApiUrl, clock: () -> Long = { SystemClock.elapsedRealtime() }): ActivationViewModel {
        val account = retrofit(urls.accountApiUrl)
        val authApi = AuthApiImpl(account.create(AuthRestApi::class.java), account.create(OauthRestApi::class.java), ClientIdentityImpl(true, false))
        val setUser = object : SetUserAction {
            override fun setUser(user: User) = userStore.saveUser(user)
        }
        val subject = PublishSubject.create<Any>()
        subject.subscribe { events += it }
        return ActivationViewModel(
            ActivationServiceImpl(retrofit(activationUrl).create(ActivationRestApi::class.java)),
            authApi,
            setUser,
            EventBus(subject),
            clock
        )
    }

    /** Runs the main looper (and its delays, on Robolectric's clock) until the value is there. */
    private fun <T> LiveData<T>.awaitValue(until: (T) -> Boolean): T {
        var last: T? = null
        observeForever { last = it }
        val deadline = System.currentTimeMillis() + 20_000
        while (last == null || !until(last!!)) {
            check(System.currentTimeMillis() < deadline) { "no matching value, last: $last" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
            Thread.sleep(10)
        }
        return last!!
    }

    @Test
    fun confirmedCodeSignsTheTvIn() {
        val viewModel = viewModel()
        val login = viewModel.loginState
        login.observeForever { }
        viewModel.initActivation()
        val code = viewModel.userCodeState.awaitValue { it !is ResourceState.Loading } as ResourceState.Ready<InitActivationResult>
        assertEquals(4, code.content.userCode.length)

        // The user confirms the shown code on another device, signed in there.
        val (phoneToken, _) = AuthServiceImplTest.register(urls.accountApiUrl, "living-room@example.com")
        val confirm = Request.Builder().url(urls.activationApiUrl + "confirm").header("Authorization", "Bearer $phoneToken")
            .post("""{"userCode":"${code.content.userCode}"}""".toRequestBody("application/json".toMediaType())).build()
        assertEquals(204, OkHttpClient().newCall(confirm).execute().use { it.code })

        val result = login.awaitValue { it !is RequestState.Loading } as RequestState.Success<User>
        assertEquals("living-room@example.com", result.data.username)
        assertEquals("living-room@example.com", userStore.getUser().username)
        assertTrue(events.contains(AccountServiceEvent.AuthenticateSuccessfulEvent(result.data)))
    }

    @Test
    fun unconfirmedCodeRunsOutAfterFifteenMinutes() {
        // The second reading of the boot clock is already past the activation's 15 minutes.
        val readings = ArrayDeque(listOf(0L, 15 * 60 * 1000L + 1))
        val viewModel = viewModel(clock = { readings.removeFirstOrNull() ?: Long.MAX_VALUE })
        viewModel.initActivation()
        val failure = viewModel.loginState.awaitValue { it !is RequestState.Loading }
        assertTrue(failure is RequestState.Failure)
        assertTrue(userStore.getUser().username.isEmpty())
    }

    @Test
    fun unreachableActivationServerEndsInAnError() {
        // Nothing listens on this port; the network error is retried with backoff and then shown.
        val viewModel = viewModel(activationUrl = "http://127.0.0.1:1/")
        viewModel.initActivation()
        val state = viewModel.userCodeState.awaitValue { it !is ResourceState.Loading }
        assertTrue(state is ResourceState.Error)
    }
}
