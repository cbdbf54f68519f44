package com.npaw.analytics.core.util.extensions

import c30.s_2
import com.npaw.extensions.Log
import com.npaw.extensions.defaultConnectTimeout
import com.npaw.extensions.defaultReadTimeout

/**
 * Each request is logged at verbose level before being forwarded unchanged to chain.c.
 */
fun s_2.createAnalyticsOkHttpClient() =
    X()
        .nqsLoggerInterceptor()
        .defaultReadTimeout()
        .defaultConnectTimeout()
        .f()

fun s_2.a_2.nqsLoggerInterceptor(): s_2.a_2 {
    return c { chain ->
        chain.request().let {
            Log.analytics.verbose("Sending to NQS: ${it.q()}")
            chain.c(it)
        }
    }
}
