/*
 * Keeps a name-sorted list of cast devices built from media routes and tells listeners when it
 * changes. The route listener is registered only in enteringForeground and removed in
 * enteringBackground. Each route update rebuilds the list from routes whose extras hold a
 * CastDevice, and DevicesChanged is emitted only if the list differs. connect stores the chosen
 * device and selects its route, and disconnect unselects the active route.
 */
package se.tv4.cc3.device

import androidx.mediarouter.media.MediaRouter
import com.google.android.gms.cast.CastDevice
import se.tv4.cc3.dto.Device
import se.tv4.cc3.event.Event
import se.tv4.cc3.event.Listenable
import se.tv4.cc3.event.devicemanager.DeviceManagerEvents
import se.tv4.cc3.event.devicemanager.DevicesChanged
import se.tv4.cc3.event.routemanager.RoutesUpdated
import se.tv4.cc3.lifecycle.ILifecycleAware
import se.tv4.cc3.routing.RouteManager
import se.tv4.cc3.routing.RouteManagerListener
import timber.log.Timber

class DeviceManager(private val routeManager: RouteManager) :
  Listenable<DeviceManagerListener>(),
  ILifecycleAware {

  internal var device: Device? = null

  /**
   * Filled once at construction and then changed in place, so getDevices and DevicesChanged both
   * hand out this same list object.
   */
  private val knownDevices = getDevicesFromRoutes()

  private val routeManagerListener = object : RouteManagerListener {
    override fun onRoutesUpdated(event: RoutesUpdated) {
      val currentDevices = getDevicesFromRoutes()

      // Data-class equality compares the lists element by element, so a rebuild with the same
      // devices in the same sorted order emits nothing.
      if (this@DeviceManager.knownDevices != currentDevices) {
        Timber.d("RouteManagerListener::Event::RoutesUpdated Devices changed: %s", currentDevices)
        this@DeviceManager.knownDevices.clear()
        this@DeviceManager.knownDevices.addAll(currentDevices)
        this@DeviceManager.emit(DevicesChanged(this@DeviceManager.knownDevices))
      }
    }
  }

  internal fun getDevices(): List<Device> {
    return knownDevices
  }

  @Suppress("MemberVisibilityCanBePrivate")
  fun disconnect(reason: Int = MediaRouter.UNSELECT_REASON_DISCONNECTED) {
    routeManager.unselectActiveRoute(reason)
  }

  private fun getCastDevice(route: MediaRouter.RouteInfo): CastDevice? {
    return CastDevice.getFromBundle(route.extras)
  }

  private fun getDevicesFromRoutes(): MutableList<Device> {
    return routeManager.getDeviceRoutes()
      .asSequence()
      .map { it to getCastDevice(it) }
      .filter { (_, castDevice) -> castDevice != null }
      .map { (route, castDevice) ->
        checkNotNull(castDevice)
        Device(castDevice.deviceId, castDevice.friendlyName, route.description, route.id)
      }
      .sortedBy { it.name }
      .toMutableList()
  }

  fun connect(connectedDevice: Device) {
    this.device = connectedDevice
    routeManager.selectRouteById(connectedDevice.routeId)
  }

  override fun <E : Event> emit(event: E) {
    for (listener in listeners) {
      try {
        // Only DevicesChanged reaches listeners, and other event types are ignored. A listener
        // that throws is logged and the loop goes on.
        if (event.type == DeviceManagerEvents.DevicesChanged.toString()) {
          listener.onDevicesChanged(event as DevicesChanged)
        }
      } catch (err: Exception) {
        Timber.e(err, "Failed to emit event: $event")
      }
    }
  }

  override fun enteringBackground() {
    Timber.d("Chromecasy entering background")
    routeManager.removeListener(routeManagerListener)
    // Listeners hold this same list object, so they see it emptied without receiving any event.
    knownDevices.clear()
  }

  override fun enteringForeground() {
    Timber.d("Chromecast entering foreground")
    routeManager.addListener(routeManagerListener)
  }

  fun getDeviceById(deviceId: String?): Device? {
    return knownDevices.find { it.id == deviceId }
  }
}
