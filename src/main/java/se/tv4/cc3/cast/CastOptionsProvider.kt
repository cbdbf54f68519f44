/*
 * Supplies the Cast framework's options: a receiver app id and Android-receiver-compatible launch
 * options. It also sets up media options with the image picker and a notification with skip,
 * play/pause and stop actions. Both values in the companion are static and must be set before the
 * framework calls `getCastOptions`. An optional controls activity name is used as the target of
 * both the expanded controller and the notification.
 */
package se.tv4.cc3.cast

import android.content.Context
import com.google.android.gms.cast.LaunchOptions
import com.google.android.gms.cast.framework.CastOptions
import com.google.android.gms.cast.framework.OptionsProvider
import com.google.android.gms.cast.framework.SessionProvider
import com.google.android.gms.cast.framework.media.CastMediaOptions
import com.google.android.gms.cast.framework.media.MediaIntentReceiver
import com.google.android.gms.cast.framework.media.NotificationOptions

class CastOptionsProvider : OptionsProvider {

    companion object {
        /**
         * Must be assigned before `getCastOptions` runs; as a lateinit, reading it unset throws
         * UninitializedPropertyAccessException.
         */
        lateinit var chromecastWebReceiverId: String
        var controlsActivityClassName: String? = null
    }

    override fun getCastOptions(context: Context): CastOptions {

        val launchOptions = LaunchOptions.Builder().setAndroidReceiverCompatible(true).build()

        val castMediaOptionsBuilder = CastMediaOptions.Builder()
                .setImagePicker(ImagePicker(context))

        // The int array holds indices into the action list for the compact notification view, so
        // entries 1 and 2 are toggle playback and stop casting.
        val notificationOptionsBuilder = NotificationOptions.Builder()
                .setActions(listOf(MediaIntentReceiver.ACTION_SKIP_NEXT, MediaIntentReceiver.ACTION_TOGGLE_PLAYBACK, MediaIntentReceiver.ACTION_STOP_CASTING),
                        intArrayOf(1, 2))

        // With no class name, neither the expanded controller nor the notification target is set.
        controlsActivityClassName?.let {
            castMediaOptionsBuilder.setExpandedControllerActivityClassName(it)
            notificationOptionsBuilder.setTargetActivityClassName(it)
        }

        val castMediaOptions = castMediaOptionsBuilder
                .setNotificationOptions(notificationOptionsBuilder.build())
                .build()

        return CastOptions.Builder()
                .setLaunchOptions(launchOptions)
                .setCastMediaOptions(castMediaOptions)
                .setReceiverApplicationId(chromecastWebReceiverId)
                .build()
    }

    /**
     * Returning null registers no session providers beyond the default Cast one.
     */
    override fun getAdditionalSessionProviders(context: Context): List<SessionProvider>? {
        return null
    }
}
