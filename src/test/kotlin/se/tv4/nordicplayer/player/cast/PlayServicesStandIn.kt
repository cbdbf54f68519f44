/*
 * Robolectric shadows that let the Cast framework run without Google Play services.
 * GoogleApiAvailability answers SUCCESS for both checks. CastContext is built from the manifest's
 * OptionsProvider and holds a SessionManager whose shadow keeps the current CastSession and its
 * listeners. A test calls ShadowCastSessionManager.start with a CastDeviceStandIn: this publishes
 * the device as a MediaRouter route and makes it current. Listeners then hear that it is starting,
 * and hear that it has started once the main looper's clock passes CONNECTING. getCastState is
 * derived from that current session, endCurrentSession clears it, and getSharedInstance caches one
 * CastContext until the Robolectric resetter clears it.
 */
package se.tv4.nordicplayer.player.cast

import android.content.Context
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.mediarouter.media.MediaRouteDescriptor
import androidx.mediarouter.media.MediaRouteProvider
import androidx.mediarouter.media.MediaRouteProviderDescriptor
import androidx.mediarouter.media.MediaRouteSelector
import androidx.mediarouter.media.MediaRouter
import com.google.android.gms.cast.CastMediaControlIntent
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastOptions
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.CastState
import com.google.android.gms.cast.framework.CastStateListener
import com.google.android.gms.cast.framework.OptionsProvider
import com.google.android.gms.cast.framework.Session
import com.google.android.gms.cast.framework.SessionManager
import com.google.android.gms.cast.framework.SessionManagerListener
import com.google.android.gms.cast.internal.zzn
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.internal.cast.zzbd
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.Resetter
import org.robolectric.shadow.api.Shadow
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import stand.cast.CastDeviceStandIn
import java.time.Duration

/*
 * Stands in for Google Play services, which Robolectric lacks, where the Cast framework needs it (test-only shadows):
 * the services count as present, the shared CastContext is built from the manifest's OptionsProvider as the framework
 * does, and its SessionManager tells its listeners of the sessions a cast device starts and ends, the device found on the
 * network as a media route.
 */

@Implements(GoogleApiAvailability::class)
class ShadowPlayServicesPresent {
    /**
     * Answers SUCCESS whatever the context is, so code that checks availability before using the
     * Cast framework goes ahead.
     */
    @Implementation
    protected fun isGooglePlayServicesAvailable(context: Context): Int = ConnectionResult.SUCCESS

    /**
     * Same answer regardless of the minimum version asked for.
     */
    @Implementation
    protected fun isGooglePlayServicesAvailable(context: Context, minApkVersion: Int): Int = ConnectionResult.SUCCESS
}

@Implements(CastContext::class)
class ShadowCastContextStandIn {
    /**
     * Both fields are set only by the shadowed constructor; reading them before a CastContext is
     * constructed throws UninitializedPropertyAccessException.
     */
    private lateinit var options: CastOptions
    private lateinit var sessionManager: SessionManager
    /**
     * Kept in registration order; removal drops the first equal entry.
     */
    private val castStateListeners = mutableListOf<CastStateListener>()

    /**
     * Replaces the constructor body: the router and client arguments are not used, and the
     * SessionManager is created directly with a null first argument, so ShadowCastSessionManager
     * supplies its session behaviour.
     */
    @Implementation
    protected fun __constructor__(context: Context, options: CastOptions, providers: List<*>?, router: zzbd?, client: zzn?) {
        this.options = options
        sessionManager = SessionManager(null, context)
    }

    @Implementation
    protected fun getCastOptions(): CastOptions = options

    @Implementation
    protected fun getSessionManager(): SessionManager = sessionManager

    /**
     * Holds exactly one control category, the one for the configured receiver app id; discover
     * takes that first category for its route filters, so routes it publishes match this selector.
     */
    @Implementation
    protected fun getMergedSelector(): MediaRouteSelector = MediaRouteSelector.Builder()
        .addControlCategory(CastMediaControlIntent.categoryForCast(options.receiverApplicationId))
        .build()

    /**
     * CONNECTED as soon as start sets the current session, even while the device is still
     * connecting, and NOT_CONNECTED again after endCurrentSession clears it.
     */
    @Implementation
    protected fun getCastState(): Int =
        if (sessionManager.currentCastSession == null) CastState.NOT_CONNECTED else CastState.CONNECTED

    @Implementation
    protected fun addCastStateListener(listener: CastStateListener) {
        castStateListeners += listener
    }

    @Implementation
    protected fun removeCastStateListener(listener: CastStateListener) {
        castStateListeners -= listener
    }

    companion object {
        /**
         * Process-wide cache; reset runs as a Robolectric resetter, so each test builds a fresh
         * CastContext from its own application.
         */
        private var shared: CastContext? = null

        /** Built once from the manifest's OPTIONS_PROVIDER_CLASS_NAME, as the framework builds it. */
        @JvmStatic
        @Implementation
        fun getSharedInstance(context: Context): CastContext = shared ?: run {
            // The application context is used so the cached instance never holds an activity.
            val appContext = context.applicationContext
            val metaData = appContext.packageManager
                .getApplicationInfo(appContext.packageName, PackageManager.GET_META_DATA).metaData
            // Fails with this message when the manifest lacks the key, rather than passing null on
            // to Class.forName.
            val providerName = checkNotNull(metaData?.getString(CastContext.OPTIONS_PROVIDER_CLASS_NAME_KEY)) {
                "no ${CastContext.OPTIONS_PROVIDER_CLASS_NAME_KEY} meta-data in the manifest"
            }
            // The named class needs an accessible no-argument constructor; otherwise newInstance
            // throws.
            val provider = Class.forName(providerName).getDeclaredConstructor().newInstance() as OptionsProvider
            // Invokes the constructor shadowed above by reflection, passing the provider's
            // options, its additional session providers (an empty list when null) and null for the
            // last two parameters; the result becomes the shared instance.
            ReflectionHelpers.callConstructor(
                CastContext::class.java,
                ClassParameter.from(Context::class.java, appContext),
                ClassParameter.from(CastOptions::class.java, provider.getCastOptions(appContext)),
                ClassParameter.from(List::class.java, provider.getAdditionalSessionProviders(appContext).orEmpty()),
                ClassParameter.from(zzbd::class.java, null),
                ClassParameter.from(zzn::class.java, null),
            ).also { shared = it }
        }

        /**
         * Returns null until the overload that takes a context has run once since the last reset.
         */
        @JvmStatic
        @Implementation
        fun getSharedInstance(): CastContext? = shared

        @JvmStatic
        @Resetter
        fun reset() {
            shared = null
        }
    }
}

@Implements(SessionManager::class)
class ShadowCastSessionManager {
    /**
     * Typed for Session, so every registered listener hears about every session, whatever class it
     * registered for.
     */
    private val listeners = mutableListOf<SessionManagerListener<Session>>()
    private var current: CastSession? = null
    /**
     * Created on the first discover and added to the MediaRouter once; later devices reuse it.
     */
    private var discovery: MediaRouteProvider? = null
    /**
     * Keyed by device id, so starting the same device again replaces its route instead of adding a
     * second one.
     */
    private val routes = mutableMapOf<String, MediaRouteDescriptor>()

    /**
     * The unchecked cast ignores sessionClass, so a listener registered for CastSession also gets
     * the CastDeviceStandIn sessions passed below.
     */
    @Suppress("UNCHECKED_CAST")
    @Implementation
    protected fun <T : Session> addSessionManagerListener(listener: SessionManagerListener<T>, sessionClass: Class<T>) {
        listeners += listener as SessionManagerListener<Session>
    }

    @Suppress("UNCHECKED_CAST")
    @Implementation
    protected fun <T : Session> removeSessionManagerListener(listener: SessionManagerListener<T>, sessionClass: Class<T>) {
        listeners -= listener as SessionManagerListener<Session>
    }

    @Implementation
    protected fun getCurrentCastSession(): CastSession? = current

    @Implementation
    protected fun getCurrentSession(): Session? = current

    /** Ends the current session; with [stopCasting] the receiver stops and the device drops the session. */
    @Implementation
    protected fun endCurrentSession(stopCasting: Boolean) {
        // Does nothing when no session is current. The session is cleared between the two
        // callbacks, so ending listeners still see it as current and ended listeners see none; the
        // error code passed is 0.
        val session = current ?: return
        // Iterates over a copy, so a listener may add or remove listeners during its callback
        // without a ConcurrentModificationException.
        listeners.toList().forEach { it.onSessionEnding(session) }
        current = null
        listeners.toList().forEach { it.onSessionEnded(session, 0) }
    }

    /**
     * What the framework does when the user picks a cast device: the device's session starts, and once the device has
     * connected (after [CONNECTING], on the main looper's clock) it has started.
     */
    fun start(device: CastDeviceStandIn) {
        // The route is published before the session becomes current, so media-router observers can
        // see the device by the time listeners hear of it.
        discover(device)
        // Current at once, so getCurrentCastSession and getCastState report the device during the
        // connecting period too.
        current = device
        device.connecting = true
        listeners.toList().forEach { it.onSessionStarting(device) }
        // Runs only once the main looper's clock reaches 1000 ms later, for example when a test
        // calls idleFor(CONNECTING); a null sessionId is passed on as an empty string.
        Handler(Looper.getMainLooper()).postDelayed({
            device.connecting = false
            listeners.toList().forEach { it.onSessionStarted(device, device.sessionId.orEmpty()) }
        }, CONNECTING.toMillis())
    }

    /**
     * What the framework's discovery publishes for a cast device on the network: a media route of its receiver's
     * category, carrying the device in its extras.
     */
    private fun discover(device: CastDeviceStandIn) {
        val context = RuntimeEnvironment.getApplication()
        val router = MediaRouter.getInstance(context)
        // An anonymous provider with no overrides, used only to publish descriptors; it is
        // registered with the router just once.
        val provider = discovery ?: object : MediaRouteProvider(context) {}.also { discovery = it; router.addProvider(it) }
        // Goes through the shadowed getSharedInstance, so the CastContext must already exist or be
        // buildable from the manifest.
        val category = CastContext.getSharedInstance(context).mergedSelector!!.controlCategories.first()
        routes[device.castDevice.deviceId] = MediaRouteDescriptor.Builder(device.castDevice.deviceId, device.castDevice.friendlyName)
            .addControlFilter(IntentFilter().apply { addCategory(category) })
            .setExtras(Bundle().also { device.castDevice.putInBundle(it) })
            .build()
        // Republishes every stored route, so devices started earlier stay listed next to the new
        // one.
        provider.descriptor = MediaRouteProviderDescriptor.Builder().addRoutes(routes.values).build()
    }

    companion object {
        /** How long a device takes to connect. */
        val CONNECTING: Duration = Duration.ofSeconds(1)

        /**
         * Returns the shadow Robolectric attached to a real SessionManager, which lets a test call
         * start on the one it got from CastContext.
         */
        fun of(sessionManager: SessionManager): ShadowCastSessionManager = Shadow.extract(sessionManager)
    }
}
