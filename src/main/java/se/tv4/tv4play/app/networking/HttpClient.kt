/*
 * Builds the app's OkHttp client. newClientBuilder sets a 20 s connect timeout, 15 s read and
 * write timeouts, no cache and the system resolver. createHttpClient then swaps in FailsafeDns and
 * adds ClientHeaderInterceptor.
 */
package se.tv4.tv4play.app.networking

import java.util.concurrent.TimeUnit
import okhttp3.Dns
import okhttp3.OkHttpClient
import se.tv4.tv4play.api.remoteconfig.RemoteConfigCache
import se.tv4.tv4play.app.util.ClientIdentity
import se.tv4.tv4play.app.util.TV4BuildConfig

fun newClientBuilder(config: TV4BuildConfig) = OkHttpClient.Builder().apply {
    val timeout = 15L
    connectTimeout(20L, TimeUnit.SECONDS)
    readTimeout(timeout, TimeUnit.SECONDS)
    writeTimeout(timeout, TimeUnit.SECONDS)
    cache(null)
    dns(Dns.SYSTEM)
}

fun createHttpClient(buildConfig: TV4BuildConfig, clientIdentity: ClientIdentity, remoteConfigCache: RemoteConfigCache): OkHttpClient {
    val builder = newClientBuilder(buildConfig)
    // This client keeps the system resolver, so DoH queries sent through it never resolve the DoH
    // host via FailsafeDns itself.
    val providerClient = newClientBuilder(buildConfig).build()
    builder.dns(FailsafeDns(providerClient, remoteConfigCache))
    builder.addInterceptor(
        ClientHeaderInterceptor(
            buildConfig,
            clientIdentity
        )
    )
    return builder.build()
}
