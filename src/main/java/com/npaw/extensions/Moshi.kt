/*
 * Shared Moshi instance with the balancer ping adapter and the string-matcher factory registered,
 * plus reified helpers that resolve the adapter from the type argument.
 */
package com.npaw.extensions

import com.npaw.balancer.analytics.BalancerPingJsonAdapter
import com.npaw.balancer.models.cdn.parserStringMatcherJsonAdapterFactory
import com.squareup.moshi.Moshi

internal val MOSHI = Moshi.Builder()
    .add(BalancerPingJsonAdapter())
    .add(parserStringMatcherJsonAdapterFactory)
    .build()

/**
 * Any exception from adapter lookup or parsing yields null, as does a JSON null.
 */
internal inline fun<reified T> Moshi.fromJsonOrNull(json: String): T? = runCatching {
    adapter(T::class.java).fromJson(json)
}.getOrNull()

internal inline fun<reified T> Moshi.toJson(data: T): String {
    return adapter(T::class.java).toJson(data)
}
