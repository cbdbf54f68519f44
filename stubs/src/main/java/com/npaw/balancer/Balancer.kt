// Stand-in for the NPAW plugin SDK (not served by any registry here): only the members this app calls.
package com.npaw.balancer

import okhttp3.OkHttpClient

/**
 * CDN balancer. No balancing service can be reached here, so segment requests go out unchanged through the client
 * the app gives (or a default one).
 */
class Balancer(val options: BalancerOptions) {
    @Volatile
    private var customClient: OkHttpClient? = null

    /** Client the player's data sources use; null once destroyed. */
    val client: OkHttpClient?
        get() = if (destroyed) null else customClient ?: defaultClient

    @Volatile
    private var destroyed = false

    private val defaultClient by lazy { OkHttpClient() }

    fun setCustomOkHttpClient(okHttpClient: OkHttpClient) {
        customClient = okHttpClient
    }

    fun destroy() {
        destroyed = true
    }
}
