// Stand-in for the Snowplow Android tracker v5 (not served by any registry here): only the members this app calls.
package com.snowplowanalytics.core.tracker

import android.util.Log
import com.snowplowanalytics.snowplow.configuration.NetworkConfiguration
import com.snowplowanalytics.snowplow.configuration.TrackerConfiguration
import com.snowplowanalytics.snowplow.controller.SubjectController
import com.snowplowanalytics.snowplow.controller.TrackerController
import com.snowplowanalytics.snowplow.event.Event
import com.snowplowanalytics.snowplow.event.SelfDescribing
import com.snowplowanalytics.snowplow.tracker.LogLevel
import java.util.UUID

/** Gives each event an id and the subject's user id; events are logged at the configured level, not sent. */
class TrackerControllerImpl(
    override val namespace: String,
    private val network: NetworkConfiguration,
    private val config: TrackerConfiguration,
) : TrackerController {

    override val subject: SubjectController = object : SubjectController {
        @Volatile
        override var userId: String? = null
    }

    override fun track(event: Event): UUID? {
        val eventId = UUID.randomUUID()
        if (config.logLevel >= LogLevel.DEBUG) {
            val description = if (event is SelfDescribing) "${event.schema} ${event.data}" else event.toString()
            Log.d("Snowplow", "[$namespace] $eventId app=${config.appId} user=${subject.userId} -> ${network.endpoint}: $description")
        }
        return eventId
    }
}
