/*
 * Exchanges a refresh token for a new access token: Retrofit posts the body to oauth/token and
 * decodes the reply, throwing on a non-2xx status.
 */
package se.tv4.tv4play.api.account.impl

import retrofit2.http.Body
import retrofit2.http.POST
import se.tv4.tv4play.api.account.impl.dtos.RefreshAccessTokenRequestDto
import se.tv4.tv4play.api.account.impl.dtos.RefreshAccessTokenResponseDto

interface OauthRestApi {
    @POST("oauth/token")
    suspend fun refreshAccessToken(@Body body: RefreshAccessTokenRequestDto): RefreshAccessTokenResponseDto
}
