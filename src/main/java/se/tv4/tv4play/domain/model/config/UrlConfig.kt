package se.tv4.tv4play.domain.model.config

import java.net.URI

/**
 * The backend and web addresses of one remote config (RemoteConfigCache.currentConfig()).
 */
class UrlConfig(private val config: RemoteConfig) {
    /** GraphQL client gateway (client_gateway_api_url). */
    val serverUrl: String get() = config.serverUrl

    /** Root of the client gateway host, with the trailing slash Retrofit needs. */
    val baseUrl: String get() = URI(config.serverUrl).resolve("/").toString()

    val accountApiUrl: String get() = config.accountApiUrl
    val userApiUrl: String get() = config.userApiUrl
    val activationApiUrl: String get() = config.activationApiUrl
    val renoApiUrl: String get() = config.renoApiUrl
    val voteUrl: String get() = config.voteUrl
    val serviceMessagesUrl: String get() = config.serviceMessagesUrl
    val helpUrl: String get() = config.faqUrl
    val programUrl: String get() = config.shareProgramUrl
    val episodeUrl: String get() = config.shareEpisodeUrl
    val clipUrl: String get() = config.shareClipUrl

    fun deepLinkTransformUrl(): String = config.deepLinkTransformUrl

    fun unleashProxyUrl(): String = config.unleashProxyUrl

    fun faqUrl(): String = config.faqUrl

    fun portabilityUrl(): String = config.portabilityUrl

    fun userTermsUrl(): String = config.termsOfUseUrl

    fun personalDataPolicyUrl(): String = config.personalDataPolicyUrl

    fun userDataUrl(): String = config.personalDataUrl

    fun updateAccountUrl(): String = config.updateAccountDetailsUrl

    fun getAppTermsUrl(): String = config.termsOfUseUrl

    fun getPrivacyPolicyUrl(): String = config.personalDataPolicyUrl

    fun getUserDataUrl(): String = config.personalDataUrl

    /** Web address that plays [id]; the share links are the same in every [region]. */
    @Suppress("UNUSED_PARAMETER")
    fun getPlayUrl(id: String, region: String): String = config.shareEpisodeUrl + id
}
