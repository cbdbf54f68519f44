// Stand-in for the Snowplow Android tracker v5 (not served by any registry here): only the members this app calls.
package com.snowplowanalytics.snowplow.controller

import com.snowplowanalytics.snowplow.event.Event
import java.util.UUID

interface TrackerController {
    val namespace: String
    val subject: SubjectController

    /** Returns the id given to the event. */
    fun track(event: Event): UUID?
}
