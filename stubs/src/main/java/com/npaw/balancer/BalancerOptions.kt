// Stand-in for the NPAW plugin SDK (not served by any registry here): only the members this app calls.
package com.npaw.balancer

/** Options of the CDN balancer. */
class BalancerOptions {
    var allowSpecialDelimitersInUrl: Boolean = true
    var domainWhitelistRegex: List<String>? = null
    var profileName: String? = null
    var bucketName: String? = null
    var live: Boolean = false
}
