/*
 * Builds an ActivationViewModel from real Retrofit clients under Robolectric and checks that, when
 * the activation host cannot be reached, its user-code LiveData settles on an error. The viewModel
 * helper points the account API at the remote config's URL and the activation API at the given
 * URL, and supplies a user store behind SetUserAction, an event bus over a new PublishSubject and
 * an elapsed-realtime clock. awaitValue then pumps the main looper until a value passes its
 * predicate, so initActivation has to be called before the wait starts.
 */
package se.tv4.tv4play.ui.tv.login.fragments.activation

import android.app.Application
import android.os.Looper
import android.os.SystemClock
import androidx.lifecycle.LiveData
import com.google.gson.Gson
import io.reactivex.subjects.PublishSubject
import java.time.Duration
import org.junit.Assert.assertTrue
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
import se.tv4.tv4play.domain.model.account.User
import se.tv4.tv4play.services.account.SetUserAction
import se.tv4.tv4play.services.account.impl.MemoryUserStore
import se.tv4.tv4play.services.util.EventBus
import se.tv4.tv4play.services.util.ResourceState

/**
 * TV login with an activation code: an unreachable activation server ends in an error state. (The code shown,
 * confirmed and run out are ActivationCodeFragmentTest's paths, through the screen.)
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ActivationViewModelTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * Only accountApiUrl is read from this config; the activation URL is passed in per test.
     */
    private val urls = MemoryRemoteConfigCache(app, RemoteConfigMapperImpl(Gson()), TV4BuildConfig(app)).currentConfig()
    /**
     * SetUserAction writes into this store, so a sign-in during activation would land here.
     */
    private val userStore = MemoryUserStore()

    private fun retrofit(baseUrl: String) = Retrofit.Builder().baseUrl(baseUrl).addConverterFactory(GsonConverterFactory.create()).build()

    private fun viewModel(activationUrl: String): ActivationViewModel {
        val account = retrofit(urls.accountApiUrl)
        val authApi = AuthApiImpl(account.create(AuthRestApi::class.java), account.create(OauthRestApi::class.java), ClientIdentityImpl(true, false))
        val setUser = object : SetUserAction {
            override fun setUser(user: User) = userStore.saveUser(user)
        }
        // Nothing in the test subscribes to this subject.
        val subject = PublishSubject.create<Any>()
        return ActivationViewModel(
            ActivationServiceImpl(retrofit(activationUrl).create(ActivationRestApi::class.java)),
            authApi,
            setUser,
            EventBus(subject),
            { SystemClock.elapsedRealtime() }
        )
    }

    /** Runs the main looper (and its delays, on Robolectric's clock) until the value is there. */
    private fun <T> LiveData<T>.awaitValue(until: (T) -> Boolean): T {
        // The observer is never removed; last always holds the most recent emission.
        var last: T? = null
        observeForever { last = it }
        // The deadline is wall-clock time, 20 s, while each round advances the looper's own clock.
        val deadline = System.currentTimeMillis() + 20_000
        while (last == null || !until(last!!)) {
            check(System.currentTimeMillis() < deadline) { "no matching value, last: $last" }
            // Each round runs 500 ms of posted and delayed main-looper work, so retry backoff
            // waits pass without real waiting; the clock lambda given to the view model reads this
            // same clock.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
            // The short real sleep gives background network threads time to post their results to
            // the main looper.
            Thread.sleep(10)
        }
        // The loop only exits once last is set and matches.
        return last!!
    }

    @Test
    fun unreachableActivationServerEndsInAnError() {
        // Nothing listens on this port; the network error is retried with backoff and then shown.
        val viewModel = viewModel(activationUrl = "http://127.0.0.1:1/")
        viewModel.initActivation()
        // Loading values are skipped; the first other state ends the wait.
        val state = viewModel.userCodeState.awaitValue { it !is ResourceState.Loading }
        assertTrue(state is ResourceState.Error)
    }
}
