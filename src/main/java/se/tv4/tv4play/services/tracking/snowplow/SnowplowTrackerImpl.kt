/*
 * Sends search events through a single Snowplow tracker that initialize creates. Until initialize
 * runs, the controller is null, so setUserId and every track call do nothing. Each Bundle is
 * turned into a map and wrapped in a self-describing event with a fixed schema. Right after the
 * tracker is created, initialize sets the user id from the stored user.
 */
package se.tv4.tv4play.services.tracking.snowplow

import android.content.Context
import android.os.Build
import android.os.Bundle

import com.snowplowanalytics.snowplow.controller.TrackerController
import com.snowplowanalytics.snowplow.Snowplow
import com.snowplowanalytics.snowplow.configuration.NetworkConfiguration
import com.snowplowanalytics.snowplow.configuration.TrackerConfiguration
import com.snowplowanalytics.snowplow.event.SelfDescribing
import com.snowplowanalytics.snowplow.network.HttpMethod
import com.snowplowanalytics.snowplow.tracker.LogLevel

import java.io.Serializable

import se.tv4.tv4play.api.storage.UserStore

class SnowplowTrackerImpl(
    private val namespace: String,
    private val userStore: UserStore,
) : SnowplowTracker {

    companion object {
        /**
         * Null keys are dropped. On API 33 and later, values are read through the typed
         * getSerializable with Serializable as the class. Older versions use the untyped get.
         */
        private fun bundleToMap(bundle: Bundle): Map<String, Any?> =
            bundle.keySet()
                .filterNotNull()
                .associateBy({ it }, {
                    if (Build.VERSION.SDK_INT >= 33) {
                        bundle.getSerializable(it, Serializable::class.java)
                    } else {
                        @Suppress("DEPRECATION")
                        bundle.get(it)
                    }
                })
    }

    /**
     * Null until initialize succeeds. Every other method checks it with a safe call.
     */
    private var controller: TrackerController? = null

    override fun initialize(applicationContext: Context, endpoint: String) {
        // An empty namespace throws IllegalArgumentException before anything is built. A second
        // call returns early, so the tracker is created only once.
        require(namespace.isNotEmpty())
        if (controller != null) return

        val networkConfig = NetworkConfiguration(
            endpoint = endpoint,
            method = HttpMethod.POST,
        ).apply {
            // Events are posted to the path events on the endpoint instead of the library's
            // default path.
            customPostPath = "events"
        }

        val trackerConfig = TrackerConfiguration(namespace).apply {
            base64encoding = false
            this.applicationContext = true
            geoLocationContext = false
            sessionContext = true
            deepLinkContext = false
            platformContext = true
            diagnosticAutotracking = false
            exceptionAutotracking = false
            installAutotracking = false
            lifecycleAutotracking = false
            screenContext = false
            screenViewAutotracking = false
            logLevel = LogLevel.OFF
        }

        controller = Snowplow.createTracker(applicationContext, namespace, networkConfig, trackerConfig)
        // An empty stored id becomes null, so no user id is attached. For example, "" gives null.
        setUserId(userStore.getUser().userId.id.ifEmpty { null })
    }

    override fun setUserId(userId: String?) {
        controller?.subject?.userId = userId
    }

    override fun trackSearchListResultClick(data: Bundle) = track(
        schema = "tvmedia/search_list_result_click/jsonschema/2-0-0",
        data = bundleToMap(data),
    )

    override fun trackSearchNoInputClick(data: Bundle) = track(
        schema = "tvmedia/search_no_input_click/jsonschema/1-0-1",
        data = bundleToMap(data),
    )

    override fun trackSearchAbandonment(data: Bundle) = track(
        schema = "tvmedia/search_abandonment/jsonschema/2-0-0",
        data = bundleToMap(data),
    )

    private fun track(
        schema: String,
        data: Map<String, Any?>,
    ) {
        // Events sent before initialize are dropped without any error.
        controller?.track(
            SelfDescribing(schema = schema, data = data)
        )
    }
}
