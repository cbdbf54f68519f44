// Stand-in for the Snowplow Android tracker v5 (not served by any registry here): only the members this app calls.
package com.snowplowanalytics.snowplow.event

/** An event described by the Iglu schema it follows and its data. */
class SelfDescribing(val schema: String, val data: Map<String, Any?>) : Event
