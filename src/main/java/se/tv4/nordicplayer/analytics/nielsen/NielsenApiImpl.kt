/*
 * Forwards each NielsenApi call unchanged to a single AppSdk instance, logging the call and its
 * argument through Timber first. The SDK is built once, from the given context, app info and
 * notifier.
 */
package se.tv4.nordicplayer.analytics.nielsen

import android.content.Context
import com.nielsen.app.sdk.AppSdk
import com.nielsen.app.sdk.IAppNotifier
import org.json.JSONObject
import timber.log.Timber

public class NielsenApiImpl(
    context: Context,
    appInfo: JSONObject,
    notifier: IAppNotifier,
) : NielsenApi {

    /**
     * The SDK is created eagerly when this object is constructed, and the also block only logs the
     * constructor arguments.
     */
    private val sdk: AppSdk = AppSdk(context, appInfo, notifier).also {
        Timber.d("Init NielsenApiImpl: $context, $appInfo, $notifier")
    }

    override fun play(channelInfo: JSONObject) {
        Timber.d("play: $channelInfo")
        sdk.play(channelInfo)
    }

    override fun setPlayheadPosition(position: Long) {
        Timber.d("setPlayheadPosition: $position")
        sdk.setPlayheadPosition(position)
    }

    override fun loadMetadata(jsonMetadata: JSONObject) {
        Timber.d("loadMetadata: $jsonMetadata")
        sdk.loadMetadata(jsonMetadata)
    }

    override fun end() {
        Timber.d("end")
        sdk.end()
    }

    override fun stop() {
        Timber.d("stop")
        sdk.stop()
    }
}
