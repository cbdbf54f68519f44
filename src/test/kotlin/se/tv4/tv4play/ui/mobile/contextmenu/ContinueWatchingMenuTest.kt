package se.tv4.tv4play.ui.mobile.contextmenu

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import se.tv4.tv4play.domain.model.content.page.PagePanelSource
import se.tv4.tv4play.ui.common.contextmenu.ContextMenuConfig
import se.tv4.tv4play.ui.mobile.PhoneScreens
import se.tv4.tv4play.ui.mobile.PhoneScreens.findText
import se.tv4.tv4play.ui.mobile.PhoneScreens.idleUntil

/**
 * Continue watching on the phone (gateway stand-in, the app's graph): an episode marked as watched from its card's
 * context menu brings the next one into continue watching, whose menu removes it.
 */
@RunWith(RobolectricTestRunner::class)
class ContinueWatchingMenuTest {
    companion object {
        @BeforeClass @JvmStatic fun servers() = PhoneScreens.startServers()
        @AfterClass @JvmStatic fun stopServers() = PhoneScreens.stopServers()
    }

    @After
    fun tearDown() = PhoneScreens.tearDown()

    private fun signedIn(user: String): AppCompatActivity {
        PhoneScreens.startup()
        PhoneScreens.register(user)
        PhoneScreens.signIn(user)
        return PhoneScreens.host()
    }

    /** Taps the option [text] of an open context menu. */
    private fun tapOption(menu: Fragment, text: String) {
        idleUntil("the option $text") { menu.view?.let { findText(it, text) } != null }
        // The sheet looks up what the options act on (whether the program is in My list) before they act.
        PhoneScreens.settle(1_500)
        var row: View? = findText(menu.requireView(), text)
        while (row != null && !row.hasOnClickListeners()) row = row.parent as? View
        row!!.performClick()
    }

    @Test
    fun anEpisodeIsRemovedFromContinueWatching() {
        val activity = signedIn("watcher@example.com")
        var marked: String? = null
        var deleted: String? = null
        activity.supportFragmentManager.setFragmentResultListener("RESULT_MARKED_AS_SEEN", activity) { _, b -> marked = b.getString("se.tv4.tv4play.extra.CONTENT_RESULT") }
        activity.supportFragmentManager.setFragmentResultListener("RESULT_DELETED_FROM_CW", activity) { _, b -> deleted = b.getString("se.tv4.tv4play.extra.CONTENT_RESULT") }

        val seen = ContextMenuFragment.newInstance(
            ContextMenuConfig(
                ContextMenuConfig.TextsConfig(title = "The Letter"),
                ContextMenuConfig.OptionsConfig(markAsSeen = ContextMenuConfig.OptionsConfig.MarkAsSeenInCwOptionConfig("ep-valley-1-1")),
            ),
            PagePanelSource.DEFAULT,
        )
        seen.show(activity.supportFragmentManager, "seen")
        tapOption(seen, "Mark as watched")
        idleUntil("the next episode") { marked != null }

        val entry = ContextMenuFragment.newInstance(
            ContextMenuConfig(
                ContextMenuConfig.TextsConfig(title = "Old Roads"),
                ContextMenuConfig.OptionsConfig(deleteFromCw = ContextMenuConfig.OptionsConfig.DeleteFromCwOptionConfig("cw-ep-valley-1-2")),
            ),
            PagePanelSource.DEFAULT,
        )
        entry.show(activity.supportFragmentManager, "entry")
        tapOption(entry, "Remove from Continue watching")
        idleUntil("the removal") { deleted != null }
        assertEquals("cw-ep-valley-1-2", deleted)
    }
}
