package com.npaw.analytics.core.data.remote

import c30.b_2
import c30.c_2
import c30.s_2

import java.io.IOException

import okhttp3.Request
import okhttp3.i_2
import okhttp3.k_2
import okhttp3.l_2

import org.json.JSONObject

class OkHttpWrapper(private val client: s_2, private val userAgent: String) :
    HttpClient {

    override fun sendAsync(url: String, bodyParams: Map<String, String>?, callback: HttpClientCallback) {
        // A null map sends no body; otherwise the map becomes a JSON object, e.g. {"k":"v"}.
        val jsonBody = bodyParams?.let { JSONObject(it).toString() }
        sendAsync(url, jsonBody, callback)
    }

    override fun sendAsync(url: String, body: String?, callback: HttpClientCallback) {
        try {
            val requestBuilder: Request.Builder = Request.Builder()
                .B(url)
                .n("User-Agent", userAgent)

            // The JSON media type is only attached when there is a body.
            if (body != null) {
                val jsonMediaType: i_2? = i_2.e.c("application/json")
                requestBuilder.post(k_2.Companion.b(body, jsonMediaType))
            }

            val request: Request = requestBuilder.build()

            client.newCall(request).zf(object : c_2 {
                override fun onFailure(call: b_2, e: IOException) {
                    callback.onFailure(url, e)
                }

                override fun onResponse(call: b_2, response: l_2) {
                    try {
                        // A missing body is reported as a failure, and an exception thrown inside
                        // callback.onResponse also ends in onFailure.
                        response.r()?.string()?.let { callback.onResponse(url, it) }
                            ?: run { callback.onFailure(url, IOException("Response body is null")) }
                    } catch (e: Exception) {
                        callback.onFailure(url, e)
                    }
                }
            })
        } catch (e: Exception) {
            // Errors while building or enqueueing the request go to onFailure instead of reaching
            // the caller.
            callback.onFailure(url, e)
        }
    }
}
