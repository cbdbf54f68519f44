package se.tv4.tv4play.ui.mobile.main

import android.content.Context
import android.view.OrientationEventListener

/**
 * Implemented by the screen that follows the device's orientation sensor
 * ([OrientationEventListenerImpl] forwards each reading).
 */
interface OrientationChange {
    fun onOrientationChanged(orientation: Int) = Unit
}

/**
 * Sensor listener of [BottomNavigationActivity]: hands each orientation reading (degrees, or
 * [OrientationEventListener.ORIENTATION_UNKNOWN]) to [target].
 */
class OrientationEventListenerImpl(private val target: OrientationChange) :
    OrientationEventListener(target as Context) {

    override fun onOrientationChanged(orientation: Int) {
        target.onOrientationChanged(orientation)
    }
}
