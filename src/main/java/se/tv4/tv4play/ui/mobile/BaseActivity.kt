/*
 * Reports resume and pause lifecycle events to MobileCore, tracks whether the last pause came from
 * a configuration change, and ends shared Rx subscriptions on destroy. orientationChanged is set
 * in onPause from isChangingConfigurations and saved to the instance bundle. It is restored in
 * onCreate and cleared in onPostResume, so a recreated activity sees it true only until its first
 * onPostResume.
 */
package se.tv4.tv4play.ui.mobile

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.adobe.marketing.mobile.Event
import com.adobe.marketing.mobile.MobileCore
import android.content.pm.ActivityInfo
import common.LayoutUtils
import rx.subscriptions.CompositeSubscription

abstract class BaseActivity : AppCompatActivity() {

    var orientationChanged = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        savedInstanceState?.let {
            orientationChanged =
                savedInstanceState.getBoolean(ORIENTATION_CHANGED_KEY, false)
        }
    }

    /**
     * Up navigation is routed to onBackPressed and is final, so subclasses handle going up only
     * through back handling.
     */
    final override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    override fun onResume() {
        super.onResume()
        // The application is registered with MobileCore on every resume, before the event is
        // dispatched.
        MobileCore.setApplication(this.application)
        val map = HashMap<String, Any?>()
        map["action"] = "start"
        // additionalcontextdata is sent as an explicit null entry, while the pause event leaves it
        // out.
        map["additionalcontextdata"] = null
        val builder = Event.Builder(
            "LifecycleResume",
            "com.adobe.eventType.generic.lifecycle",
            "com.adobe.eventSource.requestContent"
        )
        builder.setEventData(map)
        MobileCore.dispatchEvent(builder.build())
    }

    final override fun onPostResume() {
        super.onPostResume()
        orientationChanged = false
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // The flag is written before super so that it is saved with the rest of the state.
        outState.putBoolean(ORIENTATION_CHANGED_KEY, orientationChanged)
        super.onSaveInstanceState(outState)
    }

    override fun onPause() {
        super.onPause()
        orientationChanged = isChangingConfigurations
        val map = HashMap<String, Any?>()
        map["action"] = "pause"
        val builder = Event.Builder(
            "LifecyclePause",
            "com.adobe.eventType.generic.lifecycle",
            "com.adobe.eventSource.requestContent"
        )
        builder.setEventData(map)
        MobileCore.dispatchEvent(builder.build())
    }

    /** Subscriptions of the older app's screens on this base, ended with the activity. */
    @JvmField
    protected val subscriptions = CompositeSubscription()

    override fun onDestroy() {
        subscriptions.unsubscribe()
        super.onDestroy()
    }

    /** The older app's screens keep phones in portrait; tablets turn freely. */
    protected fun lockOrientation() {
        if (!LayoutUtils.isTablet(resources)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }

    companion object {
        private const val ORIENTATION_CHANGED_KEY = "ORIENTATION_CHANGED_KEY"
    }
}
