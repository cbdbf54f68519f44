/*
 * Resolves hostnames with the system resolver and retries over DNS-over-HTTPS when that lookup
 * throws SecurityException or UnknownHostException. The retry happens only if the remote config
 * enables it; otherwise the original exception is rethrown. The DoH resolver is built on first
 * need through the supplied client and kept in fallbackDns. It is rebuilt whenever the configured
 * endpoint no longer matches it.
 */
package se.tv4.tv4play.app.networking

import java.net.InetAddress
import java.net.UnknownHostException
import okhttp3.Dns
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.dnsoverhttps.DnsOverHttps
import se.tv4.tv4play.api.remoteconfig.RemoteConfigCache
import timber.log.Timber

class FailsafeDns(
    client: OkHttpClient,
    private val remoteConfigCache: RemoteConfigCache
) : Dns {

    private var fallbackDns: DnsOverHttps? = null
    private val systemDns: Dns = Dns.SYSTEM
    /**
     * Reads the endpoint from the config at call time, so a rebuilt resolver always uses the
     * current value.
     */
    private val makeFallbackDns = { client.asDnsOverHttps(remoteConfigCache.config.dohEndpoint) }

    override fun lookup(hostname: String): List<InetAddress> {
        return try {
            systemDns.lookup(hostname)
        } catch (e: SecurityException) {
            Timber.w(e, "Fallback DNS lookup enabled for hostname: $hostname")
            // A null result (fallback disabled) rethrows the system resolver's exception; an
            // exception from the DoH lookup itself propagates instead.
            fallbackLookup(hostname) ?: throw e
        } catch (e: UnknownHostException) {
            Timber.w(e, "Fallback DNS lookup enabled for hostname: $hostname")
            fallbackLookup(hostname) ?: throw e
        }
    }

    // Resolves over HTTPS when the remote config enables it; the cached resolver is
    // recreated when the configured endpoint no longer matches its URL.
    private fun fallbackLookup(hostname: String): List<InetAddress>? {
        return if (remoteConfigCache.config.useFallbackDns) {
            var fallback = fallbackDns
            if (fallback != null && fallback.url != remoteConfigCache.config.dohEndpoint.toHttpUrl()) {
                fallback = null
            }
            if (fallback == null) {
                fallback = makeFallbackDns()
                fallbackDns = fallback
            }
            fallback.lookup(hostname)
        } else
            null
    }

    companion object {
        /**
         * Resolver that asks the DNS-over-HTTPS service at [url] through this client.
         */
        private fun OkHttpClient.asDnsOverHttps(url: String): DnsOverHttps =
            DnsOverHttps.Builder().client(this).url(url.toHttpUrl()).build()
    }

}
