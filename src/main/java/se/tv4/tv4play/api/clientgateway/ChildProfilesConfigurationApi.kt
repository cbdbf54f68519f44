package se.tv4.tv4play.api.clientgateway

interface ChildProfilesConfigurationApi {
    suspend fun getChildProfilesConfiguration(): ChildProfilesConfigurationResponse
}
