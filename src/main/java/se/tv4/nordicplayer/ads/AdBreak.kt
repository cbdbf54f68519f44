/*
 * Describes an ad break: its provider, index, ad count and optional URL.
 */
package se.tv4.nordicplayer.ads

data class AdBreak(
    val adsProviderType: AdsProviderType,
    val adsProviderName: AdsProviderName,
    val index: Int,
    val adCount: Int,
    val url: String?
)
