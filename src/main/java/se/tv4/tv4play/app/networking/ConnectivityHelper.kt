/*
 * Reports whether the device has a Wi-Fi, cellular or Ethernet network, and turns system network
 * callbacks into local broadcasts. isOnline asks ConnectivityManager once, on demand.
 * listenToConnectivityChanges registers a callback whose onAvailable and onLost store the network
 * in the shared compat holder and call broadcastConnectivityChange. That method sends an
 * "action_network_connectivity_changed" intent through LocalBroadcastManager, carrying the status
 * and, for availability only, the network type. Each call to listenToConnectivityChanges registers
 * one more callback.
 */
package se.tv4.tv4play.app.networking

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import timber.log.Timber

internal class ConnectivityHelper(context: Context) {

    /**
     * Application context, so the registered callback and the broadcast manager do not keep a
     * shorter-lived context reachable.
     */
    private val appContext = context.applicationContext

    private val compat = ConnectivityHelperCompatV23()

    private class ConnectivityHelperCompatV23 : ConnectivityHelperCompat {
        // Written by both callbacks and read only in onAvailable right after being set there, so
        // the lateinit read cannot hit an uninitialized value.
        lateinit var activeNetwork: Network
    }

    private interface ConnectivityHelperCompat

    /**
     * Yields false when the manager or the capabilities are null, or when the active network has
     * none of the three transports, for example a Bluetooth-only network.
     */
    fun isOnline(): Boolean {
        val manager = appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        val network = manager?.activeNetwork
        val capabilities: NetworkCapabilities? = manager?.getNetworkCapabilities(network)
        return when {
            capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true -> true
            capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) == true -> true
            capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) == true -> true
            else -> false
        }
    }

    fun listenToConnectivityChanges() {
        val helper = this
        val manager = appContext.getSystemService(
            Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        val request = NetworkRequest.Builder()
            .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
            .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            .build()
        val callback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                super.onAvailable(network)
                compat.activeNetwork = network
                val availableManager = helper.appContext.getSystemService(
                    Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
                val availableCapabilities = availableManager?.
                    getNetworkCapabilities(compat.activeNetwork)
                // Wi-Fi is tested first, so a network reporting both Wi-Fi and cellular is
                // labelled "network_type_wifi". Null capabilities give "network_type_unknown".
                val networkType = if (availableCapabilities != null) {
                    if (availableCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI))
                        "network_type_wifi"
                    else if (availableCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR))
                        "network_type_cellular"
                    else
                        "network_type_unknown"
                } else
                    "network_type_unknown"

                broadcastConnectivityChange(helper, "action_network_available", networkType)
            }

            override fun onLost(network: Network) {
                super.onLost(network)
                // The network being lost is stored too, so compat.activeNetwork then names a
                // network that is gone.
                compat.activeNetwork = network
                broadcastConnectivityChange(helper, "action_network_lost", null)
            }
        }
        // With no manager, nothing is registered and no error is reported; a registration rejected
        // with IllegalArgumentException is only logged.
        if (manager != null) {
            try {
                manager.registerNetworkCallback(request, callback)
            } catch (ex: IllegalArgumentException) {
                Timber.w(ex, "Failed to register network callback")
            }
        }
    }

    private companion object {
        fun broadcastConnectivityChange(helper: ConnectivityHelper, networkStatus: String, networkType: String?) {
            val broadcast = Intent("action_network_connectivity_changed")
            broadcast.putExtra("network_connectivity_status", networkStatus)
            // The status is compared ignoring case. Only "action_network_available" adds a type
            // extra, so a lost broadcast carries only "network_connectivity_status".
            if ("action_network_available".equals(networkStatus, true)) {
                broadcast.putExtra("network_type", networkType)
            }
            LocalBroadcastManager.getInstance(helper.appContext).sendBroadcast(broadcast)
        }
    }
}
