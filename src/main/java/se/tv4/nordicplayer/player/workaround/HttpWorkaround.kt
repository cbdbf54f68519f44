package se.tv4.nordicplayer.player.workaround

import android.util.LruCache
import java.net.InetAddress
import java.util.concurrent.TimeUnit
import okhttp3.ConnectionPool
import okhttp3.Dispatcher
import okhttp3.Dns
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.internal.http.RealInterceptorChain

/**
 * Configures the instance of [OkHttpClient] to use, resolving host names through [FailsafeDns].
 *
 * Keeps an in-memory cache of host name -> connected address.
 * Note that this cache will be gone when the app is closed.
 */
internal class HttpWorkaround(
    private val timeoutMillis: Long,
    dnsFallbackLookupUrl: String,
    dnsFallbackBootstrapIps: List<String>
) {
    /**
     * With only the time unit given, the remaining parameters take their defaults.
     */
    private val connectionPool = ConnectionPool(5, 5, TimeUnit.MINUTES)
    internal val failsafeDns = FailsafeDns(
        // Client for the fallback DNS lookup; it resolves through the system DNS and has its own connection pool.
        OkHttpClient.Builder()
            .connectTimeout(timeoutMillis, TimeUnit.MILLISECONDS)
            .readTimeout(timeoutMillis, TimeUnit.MILLISECONDS)
            .callTimeout(timeoutMillis, TimeUnit.MILLISECONDS)
            .cache(null)
            .dns(Dns.SYSTEM)
            .build(),
        dnsFallbackLookupUrl,
        dnsFallbackBootstrapIps
    )
    /**
     * Keyed by the host name of the connected peer address, holding at most 100 entries.
     */
    val addressCache = LruCache<String, InetAddress>(100)

    fun getOkHttpClient(): OkHttpClient {
        // Each call builds a new client with its own Dispatcher, so the request limit applies per
        // returned client. The connection pool and DNS are shared.
        return OkHttpClient.Builder()
            .connectTimeout(timeoutMillis, TimeUnit.MILLISECONDS)
            .callTimeout(timeoutMillis, TimeUnit.MILLISECONDS)
            .readTimeout(timeoutMillis, TimeUnit.MILLISECONDS)
            .dispatcher(
                Dispatcher().apply {
                    // This caps concurrent requests across all hosts. The per-host limit keeps its
                    // default.
                    this.maxRequests = 15
                }
            )
            .apply {
                followRedirects(true)
                followSslRedirects(true)
                retryOnConnectionFailure(true)
            }
            // Every client returned shares the same connection pool.
            .connectionPool(connectionPool)
            .dns(failsafeDns)
            .addNetworkInterceptor { chain: Interceptor.Chain ->
                val realChain = chain as RealInterceptorChain
                // A network interceptor runs once a connection exists. The cast depends on
                // OkHttp's internal chain class.
                realChain.connection()?.let { connection ->
                    connection.socket()?.let { socket ->
                        socket.inetAddress?.let {
                            addressCache.put(
                                it.hostName,
                                it
                            )
                        }
                    }
                }
                // The request is forwarded unchanged; the interceptor only records the address.
                realChain.proceed(realChain.request())
            }
            .build()
    }
}
