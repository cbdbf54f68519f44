package se.tv4.tv4play.ui.common.util.device

import android.app.UiModeManager
import android.content.Context
import android.content.res.Configuration

/**
 * True when the device runs in the television UI mode; the one APK picks its TV screens by this.
 */
val Context.isTvDevice: Boolean
    get() = (getSystemService(Context.UI_MODE_SERVICE) as? UiModeManager)?.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION
