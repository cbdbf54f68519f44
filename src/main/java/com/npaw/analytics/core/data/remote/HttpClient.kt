/*
 * Declares asynchronous request sending, with either a parameter map or a raw body.
 */
package com.npaw.analytics.core.data.remote

interface HttpClient {
    fun sendAsync(url: String, bodyParams: Map<String, String>?, callback: HttpClientCallback)
    fun sendAsync(url: String, body: String?, callback: HttpClientCallback)
}
