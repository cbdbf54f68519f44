/*
 * Reports whether the Play Store package is installed, and returns false when no package manager
 * is available.
 */
package se.tv4.tv4play.ui.common.util

import android.content.Context
import android.content.pm.PackageManager

object AndroidUtils {
    fun isPlayStoreInstalled(context: Context): Boolean =
        context.packageManager?.getInstalledPackages(PackageManager.GET_ACTIVITIES)
            ?.any { it.packageName == "com.android.vending" } ?: false
}
