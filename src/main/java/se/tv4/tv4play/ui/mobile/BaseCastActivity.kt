/*
 * Gives activities a cast button and a cast mini controller. When a cast provider is available,
 * two coroutines run only while the activity is resumed. One merges device presence with the
 * connection state and rebuilds the options menu when that merged value changes. The other shows
 * or hides the mini controller fragment. onPrepareOptionsMenu then adds the cast items to each
 * rebuilt menu.
 */
package se.tv4.tv4play.ui.mobile

import android.os.Bundle
import android.view.Menu
import androidx.compose.runtime.internal.StabilityInferred
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.google.android.gms.cast.framework.CastButtonFactory
import fi.welnevik.R
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import se.tv4.nordicplayer.player.cast.CastConnectionState
import se.tv4.nordicplayer.player.cast.CastDevice
import se.tv4.nordicplayer.util.currentAndPrevious
import se.tv4.tv4play.ui.mobile.player.cast.TV4CastMiniControllerFragment
import se.tv4.tv4play.ui.mobile.player.config.CastProviderHolder
import timber.log.Timber

@StabilityInferred(parameters = 0)
abstract class BaseCastActivity: BaseActivity() {

    /**
     * Koin resolves this on first access, which happens in onCreate.
     */
    private val castProviderHolder by inject<CastProviderHolder>()

    /**
     * Holds the menu from the most recent onPrepareOptionsMenu call, so it stays null until the
     * menu is first prepared.
     */
    protected var currentMenu: Menu? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val castProvider = castProviderHolder.castProvider

        // If there is no provider, nothing is observed, but the menu still gets its cast item.
        castProvider?.let { provider ->
            lifecycleScope.launch {
                // repeatOnLifecycle cancels the collection on pause and restarts it on resume.
                lifecycle
                        .repeatOnLifecycle(Lifecycle.State.RESUMED) {
                            // For example, when the device list goes from empty to one device, the
                            // merged value changes from null to the connection state and the menu
                            // is rebuilt. A second device still maps to true, so
                            // distinctUntilChanged drops it.
                            combine(
                                    provider
                                            .castDevices
                                            .map { castDevicesState(it) }
                                            .distinctUntilChanged(),
                                    provider.connectionState
                            ) { devices, connection ->
                                combineCastState(devices, connection)
                            }.currentAndPrevious().collectLatest(
                                    collectCastState(this@BaseCastActivity)
                            )

                        }
            }
            // This runs as its own coroutine, so it does not wait on the menu flow.
            lifecycleScope.launch {
                lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                    provider.shouldShowCastMiniController.collectLatest { shouldShow ->
                        val miniControllerFragment = supportFragmentManager.findFragmentById(R.id.cast_mini_controller_fragment) as TV4CastMiniControllerFragment?
                        Timber.d("CC3 Found cast mini controller ${miniControllerFragment != null} should show it $shouldShow")
                        // Shown while a casted video plays on the connected device, hidden otherwise.
                        if (miniControllerFragment != null) {
                            // If the layout has no fragment with this id, the flag is ignored.
                            supportFragmentManager.beginTransaction().apply { if (shouldShow) show(miniControllerFragment) else hide(miniControllerFragment) }.commit()
                        }

                    }

                }

            }
        }
    }
    /**
     * Whether any cast device is around; only a change of it reaches combineCastState.
     */
    private fun castDevicesState(devices: List<CastDevice>): Boolean = devices.isNotEmpty()

    /**
     * The connection state while devices are around, null while there are none.
     */
    private fun combineCastState(hasDevices: Boolean, connection: CastConnectionState): CastConnectionState? =
        connection.takeIf { hasDevices }

    /**
     * Rebuilds the options menu, with its cast button, whenever the cast state changes.
     */
    private fun collectCastState(activity: BaseCastActivity): suspend (Pair<CastConnectionState?, CastConnectionState?>) -> Unit =
        { (previous, current) -> if (previous != current) activity.invalidateOptionsMenu() }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        super.onPrepareOptionsMenu(menu)
        // This method runs on every invalidateOptionsMenu, and the check keeps the cast items from
        // being inflated twice.
        if (menu.findItem(R.id.media_route_menu_item) == null) {
            menuInflater.inflate(R.menu.menu_cast, menu)
        }
        // Both login items stay hidden on these screens whatever the cast state.
        menu.findItem(R.id.logged_in_menu_item).isVisible = false
        menu.findItem(R.id.logged_out_menu_item).isVisible = false
        currentMenu = menu
        // The media route button is set up again on each preparation of the menu.
        CastButtonFactory.setUpMediaRouteButton(applicationContext, menu, R.id.media_route_menu_item)
        // Returning true lets the menu be displayed.
        return true
    }
}
