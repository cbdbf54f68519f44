package se.tv4.tv4play.domain.model.config

import java.net.URI

/**
 * The backend and web addresses of one remote config (RemoteConfigCache.currentConfig()), taken
 * from it when made; the config itself does not change.
 */
class UrlConfig(private val config: RemoteConfig) {
    /** GraphQL client gateway (client_gateway_api_url). */
    val serverUrl: String = config.serverUrl

    /** Root of the client gateway host, with the trailing slash Retrofit needs. */
    val baseUrl: String get() = URI(config.serverUrl).resolve("/").toString()

    val accountApiUrl: String = config.accountApiUrl
    val userApiUrl: String = config.userApiUrl
    val activationApiUrl: String = config.activationApiUrl
    val renoApiUrl: String = config.renoApiUrl
    val voteUrl: String = config.voteUrl
    val serviceMessagesUrl: String = config.serviceMessagesUrl
    val programUrl: String = config.programUrl
    val episodeUrl: String = config.episodeUrl
    val clipUrl: String = config.clipUrl

    fun deepLinkTransformUrl(): String = config.deepLinkTransformUrl

    fun unleashProxyUrl(): String = config.unleashProxyUrl

    fun faqUrl(): String = config.faqUrl

    fun portabilityUrl(): String = config.portabilityUrl

    fun userTermsUrl(): String = config.termsOfUseUrl

    fun personalDataPolicyUrl(): String = config.personalDataPolicyUrl

    fun userDataUrl(): String = config.personalDataUrl

    fun updateAccountUrl(): String = config.updateAccountDetailsUrl

    /** Web address that plays [id]; the share links are the same in every [region]. */
    @Suppress("UNUSED_PARAMETER")
    fun getPlayUrl(id: String, region: String): String = config.episodeUrl + id
}
