/*
 * Contract for sending a named analytics event with extra parameters and optional success and
 * failure callbacks.
 */
package com.npaw.analytics.core.nqs

internal interface AnalyticsService {
    fun send(
        event: String,
        extraParams: Map<String, String> = emptyMap(),
        onSuccessCallback: () -> Unit = {},
        onFailCallback: () -> Unit = {}
    )
}
