/*
 * Exposes the device's platform class, re-evaluated from the application context on each read.
 */
package se.tv4.tv4play.ui.common.util.device

import android.app.Application
import se.tv4.tv4play.ui.common.player.endscreen.TargetPlatform

class DeviceClass(private val context: Application) {
    val type: TargetPlatform get() = context.targetPlatform()
}
