/*
 * FreeWheel ad server settings that FreeWheelAdsProvider reads. When useCustomParametersForGdpr is
 * true, consent goes out as cp.gdpr parameters instead of gdpr ones.
 */
package se.tv4.nordicplayer.config.ads

data class FreeWheelAdsConfig(
    val baseUrl: String,
    val networkId: String,
    val deviceId: String,
    val networkIdNumeric: String,
    val prerollProfiles: String,
    val livePrerollProfiles: String,
    val customAdSlotName: String,
    val fillScreenWidth: Boolean,
    val deviceIdParameterName: String = "_fw_did",
    val categoryIdParameterName: String = "_fw_h_x_category",
    val useCustomParametersForGdpr: Boolean = true,
)
