/*
 * Sends HTTP requests through OkHttp with a fixed User-Agent and reports every outcome to an
 * HttpClientCallback. The map overload serializes its parameters to a JSON string and delegates to
 * the string overload. That overload builds the request, enqueues it and forwards results from
 * OkHttp's background thread.
 */
package com.npaw.analytics.core.data.remote

import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient

import java.io.IOException

import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

import org.json.JSONObject

class OkHttpWrapper(private val client: OkHttpClient, private val userAgent: String) :
    HttpClient {

    override fun sendAsync(url: String, bodyParams: Map<String, String>?, callback: HttpClientCallback) {
        // A null map stays null, so no body is attached and the request goes out as a GET.
        val jsonBody = bodyParams?.let { JSONObject(it).toString() }
        sendAsync(url, jsonBody, callback)
    }

    override fun sendAsync(url: String, body: String?, callback: HttpClientCallback) {
        try {
            val requestBuilder: Request.Builder = Request.Builder()
                .url(url)
                .header("User-Agent", userAgent)

            if (body != null) {
                val jsonMediaType: MediaType? = "application/json".toMediaTypeOrNull()
                requestBuilder.post(body.toRequestBody(jsonMediaType))
            }

            val request: Request = requestBuilder.build()

            client.newCall(request).enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    callback.onFailure(url, e)
                }

                // The status code isn't checked, so any response with a body, including an error
                // status, reaches onResponse. Only a missing body or a read error becomes
                // onFailure.
                override fun onResponse(call: Call, response: Response) {
                    try {
                        response.body?.string()?.let { callback.onResponse(url, it) }
                            ?: run { callback.onFailure(url, IOException("Response body is null")) }
                    } catch (e: Exception) {
                        callback.onFailure(url, e)
                    }
                }
            })
        } catch (e: Exception) {
            // Errors while building or enqueuing, such as a malformed URL, reach the same callback
            // instead of being thrown.
            callback.onFailure(url, e)
        }
    }
}
