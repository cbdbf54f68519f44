/*
 * Carries a video's id, title, category and live flag for tracking, read from JSON, plus optional
 * balancer settings.
 */
package se.tv4.nordicplayer.service.data

import com.google.gson.annotations.SerializedName

/**
 * The four balancer fields take their JSON keys without the balancer prefix and are nullable,
 * while id, title, category and isLive are declared non-null.
 */
data class YouboraTrackingData(
    @SerializedName("id")
    val videoId: String,
    @SerializedName("title")
    val videoTitle: String,
    @SerializedName("category")
    val videoCategory: String,
    @SerializedName("isLive")
    val isLive: Boolean,
    @SerializedName("allowSpecialDelimitersInUrl")
    val balancerAllowSpecialDelimitersInUrl: Boolean?,
    @SerializedName("domainWhitelistRegex")
    val balancerDomainWhitelistRegex: List<String>?,
    @SerializedName("profileName")
    val balancerProfileName: String?,
    @SerializedName("bucketName")
    val balancerBucketName: String?
)
