package se.tv4.tv4play.api.account.impl

import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import se.tv4.tv4play.api.account.impl.dtos.UserDto

/**
 * Account service: the signed-in user and session logout. Each call carries a "Bearer" token.
 */
interface AuthRestApi {
    @GET("user")
    suspend fun getUser(@Header("Authorization") authorization: String): UserDto

    @POST("logout")
    suspend fun logout(@Header("Authorization") authorization: String)

    @POST("logout-all")
    suspend fun logoutAll(@Header("Authorization") authorization: String)
}
