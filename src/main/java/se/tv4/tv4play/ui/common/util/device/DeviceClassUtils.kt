/*
 * Classifies the running device as TV, tablet or phone. The UI mode manager is checked for TV
 * first, then two boolean resources decide tablet, and anything else counts as a phone.
 */
package se.tv4.tv4play.ui.common.util.device

import android.app.UiModeManager
import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import fi.welnevik.R
import se.tv4.tv4play.ui.common.player.endscreen.TargetPlatform
import timber.log.Timber

/*
    This file should hold all Android-specific helper methods to decide which "class" of device we are running on.
 */

internal fun Context.targetPlatform(): TargetPlatform = when {
    isTv() -> TargetPlatform.TV
    isTablet() -> TargetPlatform.TABLET
    else -> TargetPlatform.PHONE
}

internal fun isTablet(type: TargetPlatform) = type == TargetPlatform.TABLET

/**
 * Yields false when no UiModeManager is returned, because the safe cast and safe call give null.
 */
internal fun Context.isTv() = (getSystemService(Context.UI_MODE_SERVICE) as? UiModeManager)?.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION

/**
 * Either resource being true means tablet. A missing resource is logged and treated as false
 * instead of throwing.
 */
internal fun Context.isTablet() = try {
    resources.getBoolean(R.bool.isSmallTablet)
} catch (e: Resources.NotFoundException) {
    Timber.e(e)
    false
} || try {
    resources.getBoolean(R.bool.isLargeTablet)
} catch (e: Resources.NotFoundException) {
    Timber.e(e)
    false
}
