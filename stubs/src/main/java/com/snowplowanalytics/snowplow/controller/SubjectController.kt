// Stand-in for the Snowplow Android tracker v5 (not served by any registry here): only the members this app calls.
package com.snowplowanalytics.snowplow.controller

interface SubjectController {
    var userId: String?
}
