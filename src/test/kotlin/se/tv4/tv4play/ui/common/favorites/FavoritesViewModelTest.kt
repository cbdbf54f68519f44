package se.tv4.tv4play.ui.common.favorites

import android.os.Looper
import androidx.lifecycle.LiveData
import java.time.Duration
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import se.tv4.tv4play.domain.model.content.favorite.FavoriteType
import se.tv4.tv4play.domain.model.content.favorite.ParcelableFavoriteAsset
import se.tv4.tv4play.services.favorites.FavoritesService
import se.tv4.tv4play.services.favorites.impl.FavoritesState
import se.tv4.tv4play.ui.mobile.PhoneScreens
import stand.gateway.Gateway

/**
 * My list against the gateway stand-in, with the view model and service the app's graph gives a signed-in user:
 * a program added is in the list the gateway gives back, removed it is gone; with the gateway unreachable the list
 * shows the failure.
 */
@RunWith(RobolectricTestRunner::class)
class FavoritesViewModelTest {
    companion object {
        @BeforeClass @JvmStatic fun servers() = PhoneScreens.startServers()
        @AfterClass @JvmStatic fun stopServers() = PhoneScreens.stopServers()
    }

    private val harbour = ParcelableFavoriteAsset("movie-harbour", "The Quiet Harbour", FavoriteType.MOVIE)

    @After
    fun tearDown() = PhoneScreens.tearDown()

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
        val state = getFavoritesState() as LiveData<FavoritesState>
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

    /** The list fetched afresh from the gateway. */
    private fun FavoritesService.fetched(): List<String> {
        val before = getFavoritesState().value
        loadFavorites()
        return await { it !== before && it.result.isSuccess }.items.map { it.id }
    }

    @Test
    fun addedProgramIsInMyListAndRemovedIsGone() {
        val (viewModel, service) = signedIn("fan@example.com")

        viewModel.addFavorite(harbour)
        service.await { it.items.any { item -> item.id == "movie-harbour" } }
        assertEquals(listOf("movie-harbour"), service.fetched())

        viewModel.removeFavorite(harbour)
        service.await { it.items.isEmpty() }
        assertEquals(emptyList<String>(), service.fetched())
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
