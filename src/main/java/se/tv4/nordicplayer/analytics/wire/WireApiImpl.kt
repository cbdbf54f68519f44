/*
 * Sends WireTrackingData through a Retrofit service built once in init, passing the client name on
 * each request. The token path turns unauthorized HTTP failures into UnauthorizedException, so
 * callers can tell them apart from other errors, while the anonymous path lets every exception
 * propagate.
 */
package se.tv4.nordicplayer.analytics.wire

import android.net.Uri
import retrofit2.HttpException
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import se.tv4.nordicplayer.state.UnauthorizedException
import se.tv4.nordicplayer.util.isUnauthorizedCode
import timber.log.Timber

public class WireApiImpl(endpointUrl: String, private val clientName: String) : WireApi {

    private val webApi: WireWebApi

    init {
        val uri = Uri.parse(endpointUrl)

        // Only the scheme, host and port are kept, so any path or query in endpointUrl is dropped.
        // The trailing slash is needed because Retrofit rejects base URLs without one.
        val url = buildString {
            append(uri.scheme)
            append("://")
            append(uri.host)
            if (uri.port != -1) append(":").append(uri.port)
            append("/")
        }

        val retrofit = Retrofit.Builder()
            .baseUrl(url)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
        webApi = retrofit.create(WireWebApi::class.java)
    }

    override suspend fun sendUpdate(token: String, data: WireTrackingData) {
        try {
            Timber.d("Send update: $clientName, $data")
            webApi.sendUpdate(clientName, "Bearer $token", data)
        } catch (e: HttpException) {
            // Only unauthorized codes are wrapped, every other HttpException is rethrown as is,
            // and non-HTTP errors are not caught.
            if (isUnauthorizedCode(e.code())) {
                throw UnauthorizedException(e)
            }
            throw e
        }
    }

    override suspend fun sendAnonymousUpdate(data: WireTrackingData) {
        Timber.d("Send anonymous update: $clientName, $data")
        webApi.sendAnonymousUpdate(clientName, data)
    }

}
