/*
 * Gson maps the JSON key url onto this single-field stream record.
 */
package se.tv4.tv4play.api.reno.dtos

import com.google.gson.annotations.SerializedName

data class RealtimeStream(@SerializedName("url") val url: String)
