/*
 * Holds an Application reference; the class declares no members.
 */
package se.tv4.tv4play.ui.common.util.device

import android.app.Application

class DeviceConfig(private val context: Application) {
}
