/*
 * Builds the background and HDMI-disconnection managers from one player so the owner can create
 * them and tear them down as a single DeviceStateManager.
 */
package se.tv4.nordicplayer.devicestate

import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleCoroutineScope
import se.tv4.nordicplayer.player.LocalPlayer

internal class DeviceStateManagers(
    player: LocalPlayer,
    lifecycle: Lifecycle,
    coroutineScope: LifecycleCoroutineScope,
    context: Context
) : DeviceStateManager {

    val managers = listOf(
        BackgroundStateManager(
            player = player,
            lifecycle = lifecycle,
            coroutineScope = coroutineScope
        ),
        HdmiDisconnectionManager(
            player = player,
            context = context
        )
    )

    override fun destroy() {
        // Destroys each manager in list order.
        managers.forEach(DeviceStateManager::destroy)
    }

}
