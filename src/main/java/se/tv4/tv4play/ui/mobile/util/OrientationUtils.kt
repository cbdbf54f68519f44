/*
 * Both checks read the current configuration's orientation, so both are false when the orientation
 * is undefined.
 */
package se.tv4.tv4play.ui.mobile.util

import android.content.Context
import android.content.res.Configuration

fun Context.isLandscape(): Boolean = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

fun Context.isPortrait(): Boolean = resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
