/*
 * Adds client identification to every OkHttp request, as a query parameter and as a set of headers
 * built from ClientIdentity and the build version.
 */
package se.tv4.tv4play.app.networking

import java.util.UUID
import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.internal.http.RealInterceptorChain
import se.tv4.tv4play.app.util.ClientIdentity
import se.tv4.tv4play.app.util.TV4BuildConfig

class ClientHeaderInterceptor(
    private val buildConfig: TV4BuildConfig,
    private val clientIdentity: ClientIdentity
) :
    Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        chain as RealInterceptorChain

        // addQueryParameter appends, so a URL that already has a client parameter ends up with
        // two.
        val newUrl = chain.request().url.newBuilder()
            .apply {
                addQueryParameter("client", clientIdentity.clientName)
            }
            .build()

        val newRequest = chain.request().newBuilder()
            .apply {
                // With clientName "app" and versionName "1.2" this gives "app/1.2". header()
                // replaces any value the caller set.
                header("user-agent", clientIdentity.clientName + "/" + buildConfig.versionName)

                header("client-name", clientIdentity.clientName)
                header("client", clientIdentity.clientName)
                header("client-version", buildConfig.versionName)

                clientIdentity.clientType?.let {
                    header("client-type", it)
                }

                header("accept", "application/json")
                // The client type is appended after a hyphen when present, so "app" plus "tv"
                // gives "app-tv", and a null type leaves just "app".
                header("referer", clientIdentity.clientName + clientIdentity.clientType?.let {
                    "-$it"
                }.orEmpty())

                // Unique for each request
                header("x-correlation-id", UUID.randomUUID().toString())
            }
            .url(newUrl)
            .build()

        return chain.proceed(newRequest)
    }
}
