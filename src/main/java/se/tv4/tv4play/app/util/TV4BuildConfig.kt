/*
 * Reads the installed app's version name and code from PackageManager once, at construction, and
 * falls back to fixed literals with a warning log when the lookup throws NameNotFoundException.
 */
package se.tv4.tv4play.app.util

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

import timber.log.Timber

class TV4BuildConfig(context: Context) {
    val versionName = try  {
        context.packageManager.getPackageInfo(context.packageName, 0)
            .versionName
    }  catch (e: PackageManager.NameNotFoundException) {
        Timber.w(e, "Failed to get package info, reverting to BuildConfig")
        "8.9.0"
    }
    val versionCode = try  {
        val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
        (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // longVersionCode packs the major code into the high 32 bits; toInt keeps only the low
            // 32 bits, which is the plain versionCode.
            packageInfo.longVersionCode.toInt()
        } else {
            @Suppress("DEPRECATION")
            context.packageManager.getPackageInfo(context.packageName, 0).versionCode
        })
    }  catch (e: PackageManager.NameNotFoundException) {
        Timber.w(e, "Failed to get package info, reverting to BuildConfig")
        207522
    }
}
