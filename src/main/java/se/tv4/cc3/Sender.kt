/*
 * Wraps the Google Cast framework behind one sender object that apps listen to. Construction first
 * checks that Play Services and the shared CastContext are available, then builds the route,
 * device and session managers and registers them with a lifecycle manager. The device and session
 * managers report through listeners that feed `emit`, which translates each event by its type
 * string into a call on every `ISenderListener`. Those listeners are attached in
 * `enteringForeground` and detached in `enteringBackground`, so manager events reach the app only
 * while in the foreground.
 */
package se.tv4.cc3

import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import se.tv4.cc3.cast.CastOptionsProvider
import se.tv4.cc3.constants.ConnectionStates
import se.tv4.cc3.device.DeviceManager
import se.tv4.cc3.device.DeviceManagerListener
import se.tv4.cc3.dto.Device
import se.tv4.cc3.event.Event
import se.tv4.cc3.event.Listenable
import se.tv4.cc3.event.devicemanager.DeviceManagerEvents
import se.tv4.cc3.event.devicemanager.DevicesChanged
import se.tv4.cc3.event.sender.ConnectionStateChanged
import se.tv4.cc3.event.sender.Destroyed
import se.tv4.cc3.event.sender.EnterBackground
import se.tv4.cc3.event.sender.EnterForeground
import se.tv4.cc3.event.sender.SenderEvents
import se.tv4.cc3.event.sender.SessionEnded
import se.tv4.cc3.event.sender.SessionStarted
import se.tv4.cc3.event.sessionmanager.SessionManagerEvents
import se.tv4.cc3.lifecycle.ILifecycleAware
import se.tv4.cc3.lifecycle.LifecycleManager
import se.tv4.cc3.routing.RouteManager
import se.tv4.cc3.session.Session
import se.tv4.cc3.session.SessionManager
import se.tv4.cc3.session.SessionManagerListener
import se.tv4.nordicplayer.player.cast.CastProvider
import timber.log.Timber

/**
 * Throws UnsupportedOperationException from `init` when `isSupported` fails, so callers can check
 * `isSupported(options)` first to avoid the exception.
 */
class Sender @Throws(UnsupportedOperationException::class) constructor(
        options: Options,
        castProvider: CastProvider
) : Listenable<ISenderListener>(),
        ILifecycleAware {

    /**
     * Delivers the event to each registered listener in turn. A failure inside one listener is
     * caught and logged, so the remaining listeners still receive the event. Matching compares
     * `event.type` with the enum constant's string, and each cast assumes the event class agrees
     * with its type. Event types that have no branch here are dropped without calling any listener
     * method.
     */
    override fun <T : Event> emit(event: T) {
        listeners.forEach { listener ->
            try {
                when (event.type) {
                    DeviceManagerEvents.DevicesChanged.toString() -> {
                        Timber.d("Devices changed to ${(event as DevicesChanged).devices.joinToString { "${it.id} | ${it.name} " }}")
                        // The device-manager event is rewrapped as the sender-level DevicesChanged
                        // class of the same name, which is why the fully qualified name is needed.
                        listener.onDevicesChanged(se.tv4.cc3.event.sender.DevicesChanged(event.devices))
                    }

                    SenderEvents.EnterForeground.toString() -> {
                        listener.onEnterForeground()
                    }

                    SenderEvents.EnterBackground.toString() -> {
                        listener.onEnterBackground()
                    }

                    SessionManagerEvents.ConnectionStateChanged.toString() -> {
                        // Session-manager events are converted to sender events carrying the same
                        // state or session, so listeners see only sender event classes.
                        listener.onConnectionStateChanged(ConnectionStateChanged((event as se.tv4.cc3.event.sessionmanager.ConnectionStateChanged).connectionState))
                    }

                    SessionManagerEvents.SessionEnded.toString() -> {
                        listener.onSessionEnded(SessionEnded())
                    }

                    SessionManagerEvents.SessionStarted.toString() -> {
                        listener.onSessionStarted(SessionStarted((event as se.tv4.cc3.event.sessionmanager.SessionStarted).session))
                    }
                }
            } catch (exception: Exception) {
                Timber.w(exception, "Failed to emit event: $event")
            }
        }
    }

    /**
     * These fields have no initializer; each is assigned in `init` below, which runs only when the
     * device is supported.
     */
    private val castContext: CastContext
    private val deviceManager: DeviceManager
    private val deviceManagerListener: DeviceManagerListener
    private val lifecycleManager: LifecycleManager
    private val routeManager: RouteManager
    private val sessionManager: SessionManager
    private val sessionManagerListener: SessionManagerListener

    /**
     * Hands the device to the device manager and returns true unconditionally; the result does not
     * reflect whether a connection happened.
     */
    fun connect(device: Device): Boolean {
        Timber.d("Device: $device")
        deviceManager.connect(device)
        return true
    }

    /**
     * When `stopCasting` is true the current session is stopped before the managers disconnect;
     * otherwise the session is left running. Destroyed is emitted last.
     */
    fun destroy(stopCasting: Boolean) {
        if (stopCasting) {
            getSession()?.stop()
        }
        disconnect(stopCasting)
        emit(Destroyed())
    }

    /**
     * The device manager is disconnected before the session ends, and the flag is passed on to the
     * session manager. Always returns true.
     */
    fun disconnect(stopCasting: Boolean): Boolean {
        deviceManager.disconnect()
        sessionManager.endSession(stopCasting)
        return true
    }

    fun getConnectionState(): ConnectionStates = sessionManager.connectionState

    fun getDevice(): Device? {
        // Looks up the device by the current session's device id; with no session the id passed is
        // null.
        var device = deviceManager.getDeviceById(getSession()?.deviceId)
        if (device != null) {
            Timber.d("Device.get ${device.id}")
        } else {
            // Fall back to the device manager's current device
            Timber.d("Device.get is null using ${deviceManager.device?.id}")
            device = deviceManager.device
        }
        return device
    }

    fun getDevices(): List<Device> {
        return deviceManager.getDevices()
    }

    fun getSession(): Session? = sessionManager.session

    /**
     * Background is announced to listeners first, while they are still attached, then both manager
     * listeners are removed before the lifecycle manager is told.
     */
    override fun enteringBackground() {
        val event = EnterBackground()
        Timber.d("Emit event $event")
        emit(event)

        deviceManager.removeListener(deviceManagerListener)
        sessionManager.removeListener(sessionManagerListener)

        lifecycleManager.enteringBackground()
    }

    /**
     * The reverse order of `enteringBackground`: listeners are reattached before the lifecycle
     * manager resumes the registered components, and EnterForeground is emitted last.
     */
    override fun enteringForeground() {
        deviceManager.addListener(deviceManagerListener)
        sessionManager.addListener(sessionManagerListener)

        lifecycleManager.enteringForeground()

        val event = EnterForeground()
        Timber.d("Emit event $event")
        emit(event)
    }

    companion object {
        @JvmStatic
        fun forwardDeviceManagerEvent(sender: Sender, event: Event) = sender.emit(event)

        @JvmStatic
        fun forwardSessionManagerEvent(sender: Sender, event: Event) = sender.emit(event)

        /**
         * Stores the controls activity name where CastOptionsProvider reads it in
         * `getCastOptions`; `isSupported` sets it before it first asks for the shared CastContext.
         */
        private fun applyOptionsProviderOptions(options: Options) {
            CastOptionsProvider.controlsActivityClassName = options.controlsActivityClass?.name
        }

        /**
         * Requires two things: Play Services reporting SUCCESS, and the shared CastContext being
         * obtainable. Calling this also creates that shared context as a side effect.
         */
        fun isSupported(options: Options): Boolean {
            applyOptionsProviderOptions(options)

            var isSupported = false

            if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(options.appContext) == ConnectionResult.SUCCESS) {
                isSupported = true
            } else {
                isSupported = false
            }
            try {
                CastContext.getSharedInstance(options.appContext)
            } catch (e: Exception) {
                Timber.w(e, "Failed to retrieve CastContext")
                isSupported = false
            }

            if (!isSupported) {
                // This message is logged whichever check failed, including a CastContext failure.
                Timber.wtf("Google Play Services is not available on this device")
            }

            return isSupported
        }
    }

    init {
        if (isSupported(options)) {
            // Chromecast init

            castContext = CastContext.getSharedInstance(options.appContext)
            // The route manager works with the CastContext's merged route selector.
            routeManager = RouteManager(options.appContext, castContext.mergedSelector)
            deviceManager = DeviceManager(routeManager)
            deviceManagerListener = DeviceManagerListener { event -> emit(event) }

            lifecycleManager = LifecycleManager()

            // The session manager receives a coroutine scope on the main dispatcher.
            sessionManager = SessionManager(
                    castContext.sessionManager, lifecycleManager, castProvider, CoroutineScope(
                    Dispatchers.Main
            ))
            // Both manager listeners are created here but only attached in `enteringForeground`.
            sessionManagerListener = SessionManagerListener { event -> emit(event) }

            // All three components are registered so that the lifecycle manager's foreground and
            // background calls reach them.
            lifecycleManager.registerComponent(deviceManager)
            lifecycleManager.registerComponent(routeManager)
            lifecycleManager.registerComponent(sessionManager)
        } else {
            throw UnsupportedOperationException("Sender is not supported on this device")
        }
    }
}
