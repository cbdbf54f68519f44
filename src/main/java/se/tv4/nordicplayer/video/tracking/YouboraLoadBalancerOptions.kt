/*
 * Groups load-balancer settings: a URL delimiter flag, a list of domain patterns, a profile name
 * and a bucket name.
 */
package se.tv4.nordicplayer.video.tracking

data class YouboraLoadBalancerOptions(
    val allowSpecialDelimitersInUrl: Boolean,
    val domainWhitelistRegex: List<String>,
    val profileName: String,
    val bucketName: String,
)
