// Stand-in for the Snowplow Android tracker v5 (not served by any registry here): only the members this app calls.
package com.snowplowanalytics.snowplow.configuration

import com.snowplowanalytics.snowplow.tracker.LogLevel

class TrackerConfiguration(val appId: String) : Configuration {
    var base64encoding: Boolean = true
    var logLevel: LogLevel = LogLevel.OFF
    var applicationContext: Boolean = true
    var platformContext: Boolean = true
    var geoLocationContext: Boolean = false
    var sessionContext: Boolean = true
    var deepLinkContext: Boolean = true
    var screenContext: Boolean = true
    var screenViewAutotracking: Boolean = true
    var lifecycleAutotracking: Boolean = true
    var installAutotracking: Boolean = true
    var exceptionAutotracking: Boolean = true
    var diagnosticAutotracking: Boolean = false
}
