/*
 * Wraps the platform's default X509 trust manager and forwards every client, server and
 * accepted-issuer call to it unchanged, so certificate checks follow the system defaults.
 */
package se.tv4.tv4play.di

import java.security.KeyStore
import java.security.cert.X509Certificate

import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

class RenoModuleTrustManager: X509TrustManager {
    /**
     * Built lazily on first use, so the factory lookup runs only once a check is needed.
     */
    private val platformTrustManager: X509TrustManager by lazy {
        val factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        // A null KeyStore makes the factory load the system's default trusted CA certificates.
        factory.init(null as KeyStore?)
        // first() throws NoSuchElementException if no X509TrustManager comes back; lazy then
        // stores nothing and retries on the next access.
        factory.trustManagers.filterIsInstance<X509TrustManager>().first()
    }

    override fun checkClientTrusted(chain: Array<out X509Certificate>?, authType: String?) {
        platformTrustManager.checkClientTrusted(chain, authType)
    }

    override fun checkServerTrusted(chain: Array<out X509Certificate>?, authType: String?) {
        platformTrustManager.checkServerTrusted(chain, authType)
    }

    override fun getAcceptedIssuers(): Array<X509Certificate> {
        return platformTrustManager.acceptedIssuers
    }
}
