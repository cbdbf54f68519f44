/*
 * Shows the phone's context menu for a movie the signed-in user has put in My List, checks its
 * option rows, then taps the removal row. The menu is built from a ContextMenuConfig naming the
 * asset for each option. Its result reaches the activity through a fragment result listener
 * registered before the menu shows. Removal is confirmed twice: by the result bundle's content id
 * and by reading the gateway's favorites back.
 */
package se.tv4.tv4play.ui.mobile.contextmenu

import android.view.ViewGroup
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import se.tv4.tv4play.api.clientgateway.FavoritesApi
import se.tv4.tv4play.domain.model.content.favorite.FavoriteType
import se.tv4.tv4play.domain.model.content.favorite.ParcelableFavoriteAsset
import se.tv4.tv4play.domain.model.content.page.PagePanelSource
import se.tv4.tv4play.services.favorites.FavoritesService
import se.tv4.tv4play.ui.common.contextmenu.ContextMenuConfig
import se.tv4.tv4play.ui.mobile.PhoneScreens
import se.tv4.tv4play.ui.mobile.PhoneScreens.findText
import se.tv4.tv4play.ui.mobile.PhoneScreens.idleUntil
import se.tv4.tv4play.ui.mobile.PhoneScreens.texts
import se.tv4.tv4play.ui.mobile.StandInServersTest
import se.tv4.tv4play.ui.mobile.share.ShareUrlBuilder

/**
 * Long press on a program in My List (gateway stand-in, the app's graph): the menu offers play, share, remove from
 * My List and the program page; removing takes it off the gateway's list and tells the parent.
 */
@RunWith(RobolectricTestRunner::class)
class ContextMenuFragmentTest : StandInServersTest() {
    /**
     * The one asset used both to seed My List and as the menu's toggle target, so the toggle finds
     * it already listed.
     */
    private val harbour = ParcelableFavoriteAsset("movie-harbour", "The Quiet Harbour", FavoriteType.MOVIE)

    /**
     * Gives one string per option row, joining the row's texts, so a row's title stands for the
     * row.
     */
    private fun optionTexts(container: ViewGroup): List<String> =
        (0 until container.childCount).map { i -> texts(container.getChildAt(i)).joinToString() }

    @Test
    fun programInMyListOffersItsOptionsAndRemoves() {
        PhoneScreens.startup()
        PhoneScreens.register("fan@example.com")
        PhoneScreens.signIn("fan@example.com")
        val koin = GlobalContext.get()
        // Adding through the service before the menu opens makes the toggle offer removal rather
        // than adding.
        runBlocking { koin.get<FavoritesService>().addFavorite(harbour) }
        val activity = PhoneScreens.host()
        var removed: String? = null
        activity.supportFragmentManager.setFragmentResultListener("RESULT_REMOVED_FROM_MY_LIST", activity) { _, bundle ->
            removed = bundle.getString("se.tv4.tv4play.extra.CONTENT_RESULT")
        }
        val config = ContextMenuConfig(
            ContextMenuConfig.TextsConfig(title = "The Quiet Harbour"),
            ContextMenuConfig.OptionsConfig(
                play = ContextMenuConfig.OptionsConfig.PlayOptionConfig("movie-harbour", null, playEpisodes = false),
                share = ContextMenuConfig.OptionsConfig.ShareOptionConfig("movie-harbour", ShareUrlBuilder.ShareAssetType.PROGRAM, "The Quiet Harbour", ""),
                toggleMyList = ContextMenuConfig.OptionsConfig.ToggleMyListOptionConfig(harbour),
                openCdp = ContextMenuConfig.OptionsConfig.OpenCdpOptionConfig("movie-harbour", isNews = false),
            )
        )
        val fragment = ContextMenuFragment.newInstance(config, PagePanelSource.EMPTY)
        fragment.show(activity.supportFragmentManager, "menu")
        idleUntil("the menu") { fragment.view?.let { findText(it, "Share") } != null }

        // An option is a row of icon and title; the rows sit in one container.
        val container = findText(fragment.requireView(), "Share")?.parent?.parent as? ViewGroup
            ?: error("no options container")
        // The menu can show before it knows the asset is listed; this waits for the toggle to read
        // as removal.
        idleUntil("the My List state") { optionTexts(container).contains("Remove from My list") }
        assertEquals(listOf("Play", "Share", "Remove from My list", "Go to program"), optionTexts(container))

        // Child 2 is the removal row, by the order asserted above.
        container.getChildAt(2).performClick()
        idleUntil("the removal") { removed != null }
        assertEquals("movie-harbour", removed)
        // Reads the first page of up to 20 movie favorites straight from the gateway.
        val left = runBlocking { koin.get<FavoritesApi>().getFavorites(0, 20, listOf(FavoriteType.MOVIE)) }
        assertFalse(left.items.any { it.id == "movie-harbour" })
    }
}
