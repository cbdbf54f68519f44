package se.tv4.tv4play.api.clientgateway

interface UserApi {
    suspend fun getUser(): UserGatewayDto
    /**
     * acceptedTerms may be null, while acceptedPrivacy is always required.
     */
    suspend fun createUser(
        externalToken: String,
        externalTokenType: String,
        acceptedTerms: Int?,
        acceptedPrivacy: String,
        legalRequired: Boolean
    ): UserGatewayDto
    suspend fun deleteUser(): UserGatewayDto
    /**
     * image may be null. The other profile fields are required.
     */
    suspend fun updateUserProfile(
        id: String,
        image: Int?,
        name: String,
        isDefault: Boolean
    ): UserGatewayDto
    suspend fun checkUserExists(externalToken: String): UserExistsGatewayDto
    suspend fun logoutUser(): UserGatewayDto
}
