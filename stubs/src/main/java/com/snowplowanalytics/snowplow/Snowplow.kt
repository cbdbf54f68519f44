// Stand-in for the Snowplow Android tracker v5 (not served by any registry here): only the members this app calls.
package com.snowplowanalytics.snowplow

import android.content.Context
import com.snowplowanalytics.core.tracker.TrackerControllerImpl
import com.snowplowanalytics.snowplow.configuration.Configuration
import com.snowplowanalytics.snowplow.configuration.NetworkConfiguration
import com.snowplowanalytics.snowplow.configuration.TrackerConfiguration
import com.snowplowanalytics.snowplow.controller.TrackerController

object Snowplow {
    @JvmStatic
    fun createTracker(
        context: Context,
        namespace: String,
        network: NetworkConfiguration,
        vararg configurations: Configuration,
    ): TrackerController {
        val trackerConfig = configurations.filterIsInstance<TrackerConfiguration>().firstOrNull()
            ?: TrackerConfiguration(context.packageName)
        return TrackerControllerImpl(namespace, network, trackerConfig)
    }
}
