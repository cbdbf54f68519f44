package se.tv4.tv4play.ui.mobile

import android.annotation.SuppressLint
import androidx.appcompat.view.menu.MenuBuilder
import fi.welnevik.R
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import se.tv4.tv4play.ui.mobile.player.config.CastProviderHolder

/**
 * Where casting is unavailable (no Play services, so no cast provider) a phone screen starts without a crash and
 * shows no cast button.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class BaseCastActivityTest {
    class Screen : BaseCastActivity()

    @After
    fun tearDown() = stopKoin()

    @SuppressLint("RestrictedApi")
    @Test
    fun noCastButtonWithoutCastProvider() {
        startKoin { modules(module { single { CastProviderHolder(null) } }) }
        val activity = Robolectric.buildActivity(Screen::class.java).setup().get()
        val menu = MenuBuilder(activity)
        activity.onPrepareOptionsMenu(menu)
        assertFalse(menu.findItem(R.id.media_route_menu_item).isVisible)
    }
}
