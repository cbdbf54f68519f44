package se.tv4.tv4play.api.account.impl

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST
import se.tv4.tv4play.api.account.impl.dtos.InitActivationRequest
import se.tv4.tv4play.api.account.impl.dtos.InitActivationResponse
import se.tv4.tv4play.api.account.impl.dtos.PollTokenRequest
import se.tv4.tv4play.api.account.impl.dtos.PollTokenResponse

/**
 * Device activation for TV: a code is shown on the device and confirmed elsewhere; the device then
 * polls for its tokens. Until the code is confirmed the token call is refused (400), so it has no body.
 */
interface ActivationRestApi {
    @POST("init")
    suspend fun initActivation(@Body request: InitActivationRequest): InitActivationResponse

    @POST("token")
    suspend fun lookupActivationToken(@Body request: PollTokenRequest): Response<PollTokenResponse>
}
