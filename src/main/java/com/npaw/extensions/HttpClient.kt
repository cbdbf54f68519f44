/*
 * Builder extensions that apply fixed timeouts: fifteen seconds to connect and two seconds to
 * read.
 */
package com.npaw.extensions

import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit

internal fun OkHttpClient.Builder.defaultConnectTimeout(): OkHttpClient.Builder =
    connectTimeout(15, TimeUnit.SECONDS)

internal fun OkHttpClient.Builder.defaultReadTimeout(): OkHttpClient.Builder =
    readTimeout(2, TimeUnit.SECONDS)
