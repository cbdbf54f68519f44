package se.tv4.tv4play.ui.mobile

import android.annotation.SuppressLint
import androidx.appcompat.view.menu.MenuBuilder
import fi.welnevik.R
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import se.tv4.tv4play.ui.mobile.player.config.CastProviderHolder

/**
 * Where casting is unavailable (no Play services, so the app's graph holds no cast provider) a phone screen starts
 * without a crash and shows no cast button.
 */
@RunWith(RobolectricTestRunner::class)
class BaseCastActivityTest : StandInServersTest() {
    class Screen : BaseCastActivity()

    @SuppressLint("RestrictedApi")
    @Test
    fun noCastButtonWithoutCastProvider() {
        PhoneScreens.startup()
        assertNull(KoinJavaComponent.get<CastProviderHolder>(CastProviderHolder::class.java).castProvider)
        val activity = Robolectric.buildActivity(Screen::class.java).also { it.get().setTheme(R.style.AppTheme) }.setup().get()
        val menu = MenuBuilder(activity)
        activity.onPrepareOptionsMenu(menu)
        assertFalse(menu.findItem(R.id.media_route_menu_item).isVisible)
    }
}
