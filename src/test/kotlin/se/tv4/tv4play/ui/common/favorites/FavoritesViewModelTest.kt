package se.tv4.tv4play.ui.common.favorites

import android.os.Looper
import androidx.lifecycle.LiveData
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import se.tv4.tv4play.services.favorites.FavoritesService
import se.tv4.tv4play.services.favorites.impl.FavoritesState
import se.tv4.tv4play.ui.mobile.PhoneScreens
import se.tv4.tv4play.ui.mobile.StandInServersTest
import stand.gateway.Gateway

/**
 * My list's failure path, with the view model and service the app's graph gives a signed-in user: with the gateway
 * unreachable the refreshed list ends in a failure with no items and nothing more to load. (Adding and removing is
 * the phone My list screen's test, MyListFragmentTest.)
 */
@RunWith(RobolectricTestRunner::class)
class FavoritesViewModelTest : StandInServersTest() {
    private fun signedIn(user: String): Pair<FavoritesViewModel, FavoritesService> {
        PhoneScreens.startup()
        PhoneScreens.register(user)
        PhoneScreens.signIn(user)
        val koin = GlobalContext.get()
        return koin.get<FavoritesViewModel>() to koin.get<FavoritesService>()
    }

    /** Runs the main looper until the movie and series list reaches a state the check accepts. */
    private fun FavoritesService.await(check: (FavoritesState.Result) -> Boolean): FavoritesState.Result {
        @Suppress("UNCHECKED_CAST")
        val state = getProgramFavorites() as LiveData<FavoritesState>
        state.observeForever { }
        val deadline = System.currentTimeMillis() + 20_000
        while (true) {
            val value = state.value
            if (value is FavoritesState.Result && check(value)) return value
            check(System.currentTimeMillis() < deadline) { "no such favorites state, last $value" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(10)
        }
    }

    @Test
    fun unreachableGatewayShowsTheFailure() {
        val (viewModel, service) = signedIn("offline@example.com")
        Gateway.stop()
        try {
            viewModel.refreshFavorites()
            val state = service.await { it.result.isFailure }
            assertTrue(state.items.isEmpty())
            assertEquals(false, state.hasMore)
        } finally {
            Gateway.start(18081)
        }
    }
}
