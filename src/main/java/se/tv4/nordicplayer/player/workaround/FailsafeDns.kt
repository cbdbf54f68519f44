package se.tv4.nordicplayer.player.workaround

import android.util.LruCache
import java.net.InetAddress
import java.net.UnknownHostException
import okhttp3.Dns
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.dnsoverhttps.DnsOverHttps
import timber.log.Timber

/**
 * A [Dns] implementation that first tries using the system DNS service and if that fails tries to
 * perform a name lookup using a DNS-over-HTTPS 'fallback' service.
 *
 * Note we keep a small in-memory-only cache as a worst-case fallback when DNS lookup fails.
 */
class FailsafeDns constructor(
    httpClient: OkHttpClient,
    dnsFallbackLookupUrl: String,
    dnsFallbackBootstrapIps: List<String>
) : Dns {

    private var fallbackDnsFactory: (() -> OkHttpClient)? = null
    private val systemDns = Dns.SYSTEM
    private val dnsFallbackLookupUrl = dnsFallbackLookupUrl
    private val fallbackDns by lazy { DnsOverHttps.Builder().apply {
        client(httpClient)
        url(dnsFallbackLookupUrl.toHttpUrl())
        bootstrapDnsHosts(
            dnsFallbackBootstrapIps.mapNotNull { ip ->
                try {
                    // An IP literal is parsed without a network lookup. Entries that fail to parse
                    // are logged and dropped.
                    InetAddress.getByName(ip)
                } catch (e: UnknownHostException) {
                    Timber.w(e, "Failed to read fallback DNS lookup IP $ip")
                    null
                }
            }.run {
                // An empty list is passed as null, so no bootstrap addresses are set and the DoH
                // host is resolved through the client's own DNS.
                if (isNotEmpty()) {
                    this
                } else {
                    null
                }
            }
        )
        includeIPv6(true)
        // Queries are sent as GET requests.
        post(false)
    }.build() }

    /**
     * Holds up to 100 host names and evicts the least recently used one.
     */
    internal val addressCache = LruCache<String, List<InetAddress>>(100)

    /**
     * Look up the domain names or ip addresses in an endpoint.
     * Looks up using system DNS service, and then fallback to attempting manual DNS service.
     * Rethrows the system lookup failure if the fallback gives no result.
     */
    @Throws(UnknownHostException::class)
    override fun lookup(hostname: String): List<InetAddress> {
        // Only SecurityException and UnknownHostException trigger the fallback. Any other
        // exception from the system lookup propagates unchanged.
        val addresses = try {
            systemDns.lookup(hostname)
        } catch (e: SecurityException) {
            Timber.w(e, "Fallback DNS lookup enabled for hostname: $hostname")
            // A null fallback result means no fallback URL is configured, so the original system
            // failure is rethrown.
            lookupFallback(hostname) ?: throw e
        } catch (e: UnknownHostException) {
            Timber.w(e, "Fallback DNS lookup enabled for hostname: $hostname")
            lookupFallback(hostname) ?: throw e
        }
        Timber.d("Cache address $hostname -> $addresses")
        // Every successful result is stored, including fallback results, so the cache keeps the
        // latest good answer per host.
        addressCache.put(hostname, addresses)
        return addresses
    }

    /**
     * Look up the domain name or ip address in the endpoint.
     * Looks up using fallback DNS service if such is configured.
     * If the fallback lookup fails, it looks in the [addressCache] as last resort.
     */
    private fun lookupFallback(hostname: String): List<InetAddress>? {
        return try {
            if (dnsFallbackLookupUrl.isNotEmpty()) {
                fallbackDns.lookup(hostname)
            } else {
                null
            }
        } catch (e: Exception) {
            // The cache is read only when the fallback lookup throws. If nothing is cached, the
            // fallback's exception is thrown, not the system one.
            addressCache.get(hostname) ?: throw e
        }
    }
}
