/*
 * Data class of five modal message fields, marked @Keep so that shrinking leaves it intact.
 */
package se.tv4.tv4play.api.remoteconfig.impl

import androidx.annotation.Keep

@Keep
data class JsonModalMessage(
    val date: String,
    val message: String,
    val url: String,
    val isBlocking: Boolean,
    val appliesToNonGoogleDevice: Boolean
)
