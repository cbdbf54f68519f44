// Stand-in for the Snowplow Android tracker v5 (not served by any registry here): only the members this app calls.
package com.snowplowanalytics.snowplow.configuration

import com.snowplowanalytics.snowplow.network.HttpMethod

class NetworkConfiguration(
    val endpoint: String,
    val method: HttpMethod = HttpMethod.POST,
) : Configuration {
    /** Replaces the default POST path of the collector. */
    var customPostPath: String? = null
}
