package se.tv4.tv4play.ui.mobile.engineering

import android.view.View
import android.widget.EditText
import fi.welnevik.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import se.tv4.tv4play.ui.mobile.PhoneScreens
import se.tv4.tv4play.ui.mobile.PhoneScreens.idleUntil
import se.tv4.tv4play.ui.mobile.PhoneScreens.texts
import se.tv4.tv4play.ui.mobile.StandInServersTest
import se.tv4.tv4play.ui.mobile.page.StartPage
import se.tv4.tv4play.ui.mobile.player.PlayerActivity

/**
 * The engineering settings' font preview (the app's graph): its button opens the preview, which shows a sample
 * in each of the app's fonts; its video asset launch opens the typed asset in the player through the app's deep link.
 */
@RunWith(RobolectricTestRunner::class)
class EngineeringFontPreviewTest : StandInServersTest() {
    @Test
    fun theFontPreviewShowsASampleOfEachFont() {
        PhoneScreens.startup()
        val engineering = Robolectric.buildActivity(EngineeringSettingsActivity::class.java).setup().get()
        idleUntil("the font preview button") { engineering.findViewById<View>(R.id.open_font_preview)?.isShown == true }
        engineering.findViewById<View>(R.id.open_font_preview).performClick()
        val started = shadowOf(engineering).nextStartedActivity
        assertEquals(EngineeringFontPreviewActivity::class.java.name, started.component!!.className)

        val preview = Robolectric.buildActivity(EngineeringFontPreviewActivity::class.java, started).setup().get()
        val samples = texts(preview.window.decorView).filter { "The quick brown fox" in it }.map { it.substringBefore(':') }
        assertEquals(listOf("font_regular", "font_medium", "fs_emeric_medium", "fs_emeric_bold"), samples)
    }

    @Test
    fun videoAssetLaunchOpensThePlayer() {
        PhoneScreens.startup()
        StartPage.bindReno()
        val engineering = Robolectric.buildActivity(EngineeringSettingsActivity::class.java).setup().get()
        idleUntil("the launch button") { engineering.findViewById<View>(R.id.video_asset_launch_button)?.isShown == true }
        engineering.findViewById<EditText>(R.id.video_asset_input_field).setText("movie-harbour")
        engineering.findViewById<View>(R.id.video_asset_launch_button).performClick()

        // The platform hands the link to the splash, which after consent opens the shell with it, and the shell the player.
        val shell = StartPage.openLink(shadowOf(engineering).nextStartedActivity)
        idleUntil("the player") { shadowOf(shell).peekNextStartedActivity() != null }
        val player = shadowOf(shell).nextStartedActivity
        assertEquals(PlayerActivity::class.java.name, player.component?.className)
        assertEquals("movie-harbour", player.getStringExtra("se.tv4.tv4play.asset"))
    }
}
