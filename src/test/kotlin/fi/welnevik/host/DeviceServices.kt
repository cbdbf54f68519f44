package fi.welnevik.host

import android.app.Service
import android.content.ComponentName
import android.content.Intent
import android.content.ServiceConnection
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.Resetter
import org.robolectric.shadows.ShadowContextImpl

/**
 * What the platform does for bindService and unbindService on the app's own services (Robolectric otherwise creates no
 * service and connects with a null name and binder): the first bind creates the service and calls its onBind, each
 * connection gets that binder on the main thread, and after the last unbind the service is unbound and destroyed.
 * Another app's services keep Robolectric's answer. The host runs with it, and so do tests that name it in @Config(shadows).
 */
@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
class DeviceServices : ShadowContextImpl() {
    @Implementation
    override fun bindService(service: Intent, connection: ServiceConnection, flags: Int): Boolean =
        bind(service, connection) || super.bindService(service, connection, flags)

    @Implementation
    override fun unbindService(connection: ServiceConnection) {
        if (!unbind(connection)) super.unbindService(connection)
    }

    private class Running(val controller: ServiceController<out Service>, val binder: IBinder?) {
        val connections = HashSet<ServiceConnection>()
    }

    companion object {
        private val running = HashMap<ComponentName, Running>()

        private fun bind(intent: Intent, connection: ServiceConnection): Boolean {
            val app = RuntimeEnvironment.getApplication()
            val info = app.packageManager.resolveService(intent, 0)?.serviceInfo ?: return false
            if (info.packageName != app.packageName) return false
            val component = ComponentName(info.packageName, info.name)
            val service = running.getOrPut(component) {
                @Suppress("UNCHECKED_CAST")
                val controller = Robolectric.buildService(Class.forName(info.name) as Class<Service>, intent).create()
                Running(controller, controller.get().onBind(intent))
            }
            val binder = service.binder
            if (service.connections.add(connection) && binder != null) {
                Handler(Looper.getMainLooper()).post { if (connection in service.connections) connection.onServiceConnected(component, binder) }
            }
            return true
        }

        private fun unbind(connection: ServiceConnection): Boolean {
            val (component, service) = running.entries.firstOrNull { connection in it.value.connections } ?: return false
            service.connections.remove(connection)
            if (service.connections.isEmpty()) {
                running.remove(component)
                service.controller.unbind().destroy()
            }
            return true
        }

        @Resetter
        @JvmStatic
        fun resetServices() {
            ShadowContextImpl.reset()
            running.clear()
        }
    }
}
