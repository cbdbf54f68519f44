/*
 * Receives the outcome of a request, tagged with its URL.
 */
package com.npaw.analytics.core.data.remote

interface HttpClientCallback {
    fun onResponse(url: String, response: String)
    fun onFailure(url: String, error: Throwable)
}
