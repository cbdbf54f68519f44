// Stand-in for the NPAW plugin SDK (not served by any registry here): only the members this app calls.
package com.npaw.core.options

/** Account-wide options sent with every analytics request. */
class AnalyticsOptions {
    var username: String? = null
    var userType: String? = null
    var appName: String? = null
    var appReleaseVersion: String? = null
    var deviceType: String? = null
    var deviceBrand: String? = null
    var deviceModel: String? = null
    var deviceOsName: String? = null
    var deviceOsVersion: String? = null
}
