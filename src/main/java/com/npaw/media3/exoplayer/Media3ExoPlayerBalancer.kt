/*
 * Supplies Media3 data-source and media-source factories that issue requests through OkHttp.
 * Requests go through the balancer's client when the balancer is reachable. Otherwise they go
 * through a fallback client with an added interceptor that logs each request and passes it on
 * unchanged. When headers are given, a further interceptor copies them onto every request. A
 * custom OkHttp client is routed to the balancer if present, or else replaces the fallback base.
 */
package com.npaw.media3.exoplayer

import androidx.media3.datasource.DataSource
import androidx.media3.datasource.okhttp.OkHttpDataSource
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import com.npaw.balancer.NPAWBalancer
import com.npaw.balancer.utils.extensions.balancer
import com.npaw.shared.extensions.Log
import okhttp3.Call
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request

class Media3ExoPlayerBalancer(private val npawPlugin: NPAWBalancer?) {
    private var fallbackClient = OkHttpClient()
    /**
     * Only logs that the request can't go through the balancer, then forwards it untouched.
     */
    private val fallbackInterceptor: Interceptor = Interceptor { chain ->
        val originalRequest: Request = chain.request()
        Log.balancer.debug("Cannot intercept $originalRequest with Balancer due to null reference")
        chain.proceed(originalRequest)
    }

    fun getDataSourceFactory(headers: Map<String, String>?): DataSource.Factory {
        // A null or empty map falls back to the plain factory, so no header interceptor is added.
        return if (headers.isNullOrEmpty()) {
            getDataSourceFactory()
        } else {
            val client = getHttpClient()
            val clientWithHeaders  = client.newBuilder()
                .addInterceptor(Interceptor { chain ->
                    val requestBuilder: Request.Builder = chain.request().newBuilder()
                    for ((key, value) in headers) {
                        // addHeader appends, so a key already on the request ends up with two
                        // values rather than being replaced.
                        requestBuilder.addHeader(key, value)
                    }
                    chain.proceed(requestBuilder.build())
                })
                .build()

            // Each call made by the factory is delegated to the client built above, so every
            // request carries the headers.
            OkHttpDataSource.Factory(object : Call.Factory {
                override fun newCall(request: Request): Call = clientWithHeaders.newCall(request)
            })
        }
    }

    fun getDataSourceFactory(): DataSource.Factory {
        val httpClient = getHttpClient()
        return OkHttpDataSource.Factory(object : Call.Factory {
            override fun newCall(request: Request): Call = httpClient.newCall(request)
        })
    }

    fun getMediaSourceFactory(): DefaultMediaSourceFactory {
        // Built without headers, so media loaded this way only goes through the balancer or
        // fallback client.
        return DefaultMediaSourceFactory(getDataSourceFactory())
    }

    fun setCustomOkHttpClient(okHttpClient: OkHttpClient) = apply {
        if (npawPlugin == null) {
            fallbackClient = okHttpClient
        } else {
            // With the plugin present, fallbackClient is left unchanged and the balancer takes the
            // custom client.
            npawPlugin.balancer.setCustomOkHttpClient(okHttpClient)
        }
    }

    private fun getHttpClient(): OkHttpClient {
        // The fallback applies if either the plugin or its balancer is null.
        return npawPlugin?.balancer?.client ?: buildFallbackClient()
    }

    private fun buildFallbackClient(): OkHttpClient {
        // A new client is derived on every call, so each factory created on the fallback path logs
        // this error and adds its own interceptor.
        val builder = fallbackClient.newBuilder()
        Log.balancer.error("Cannot intercept requests with Balancer due to null reference")
        builder.addInterceptor(fallbackInterceptor)
        return builder.build()
    }
}
