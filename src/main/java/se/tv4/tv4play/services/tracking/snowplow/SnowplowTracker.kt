/*
 * Tracker contract: initialize with a context and endpoint, set a nullable user id, then send
 * search events carried in Bundles.
 */
package se.tv4.tv4play.services.tracking.snowplow

import android.content.Context
import android.os.Bundle

interface SnowplowTracker {
    fun initialize(applicationContext: Context, endpoint: String)
    fun setUserId(userId: String?)
    fun trackSearchListResultClick(data: Bundle)
    fun trackSearchNoInputClick(data: Bundle)
    fun trackSearchAbandonment(data: Bundle)
}
