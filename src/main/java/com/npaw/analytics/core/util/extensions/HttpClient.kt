/*
 * Builds the analytics HTTP client from an existing OkHttpClient: newBuilder starts from its
 * configuration, then a logging interceptor and the default read and connect timeouts are added.
 */
package com.npaw.analytics.core.util.extensions

import okhttp3.OkHttpClient
import com.npaw.extensions.Log
import com.npaw.extensions.defaultConnectTimeout
import com.npaw.extensions.defaultReadTimeout

/**
 * Each request is logged at verbose level before being forwarded unchanged to chain.proceed.
 */
fun OkHttpClient.createAnalyticsOkHttpClient() =
    newBuilder()
        .nqsLoggerInterceptor()
        .defaultReadTimeout()
        .defaultConnectTimeout()
        .build()

fun OkHttpClient.Builder.nqsLoggerInterceptor(): OkHttpClient.Builder {
    return addInterceptor { chain ->
        chain.request().let {
            Log.analytics.verbose("Sending to NQS: ${it.url}")
            // Returning the proceed result leaves both the request and the response as they were.
            chain.proceed(it)
        }
    }
}
