/*
 * Builds the app's RemoteConfig from one of two sources: a FirebaseRemoteConfig instance or a flat
 * map of strings. Both mappers pass the same keys, in the same positional order, to the
 * RemoteConfig constructor, so adding or reordering a field means changing both. One path takes
 * typed values straight from the Firebase getters, and the other parses every value from a string.
 * Shared helpers turn strings into an ad provider, device lists, video quality settings and modal
 * messages, and the modal messages are decoded as JSON through the injected Gson.
 */
package se.tv4.tv4play.api.remoteconfig.impl

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.gson.Gson
import se.tv4.tv4play.domain.model.config.AdProvider
import se.tv4.tv4play.domain.model.config.RemoteConfig
import se.tv4.tv4play.domain.model.config.VideoQualitySetting
import se.tv4.tv4play.domain.model.config.parseVideoQualitySetting
import se.tv4.tv4play.domain.model.message.ModalMessage
import se.tv4.tv4play.domain.util.DateTimeUtils

/**
 * The Gson instance is used only by parseModalMessages, which is why that helper is a member
 * extension and not part of the stateless companion helpers.
 */
class RemoteConfigMapperImpl(val gson: Gson) : RemoteConfigMapper {

    /**
     * Reads each key with the typed Firebase getter, and a key with no fetched or default value
     * gives the library's static default (empty string, zero or false). The long values for ad
     * bitrate and ad heights are narrowed with toInt, and the subtitle size double with toFloat.
     * The bootstrap IP list uses plain split, so an empty value gives a one-element list holding
     * an empty string. The device lists go through splitDeviceList, so an empty value gives an
     * empty list.
     */
    override fun fromFirebaseConfig(firebaseConfig: FirebaseRemoteConfig): RemoteConfig =
        RemoteConfig(
            firebaseConfig.getLong("tv_channel_recommendation_interval_minutes"),
            firebaseConfig.getString("video_quality_tv").parseVideoQualitySetting(VideoQualitySetting.defaultSetting()),
            firebaseConfig.getString("video_quality_mobile").parseVideoQualitySetting(VideoQualitySetting.defaultSetting()),
            firebaseConfig.getString("modal_messages").parseModalMessages(),
            firebaseConfig.getBoolean("dns_lookup_enabled"),
            firebaseConfig.getString("dns_lookup_url"),
            firebaseConfig.getString("dns_lookup_bootstrap_ips").split(","),
            firebaseConfig.getBoolean("is_bigscreen_voting_enabled"),
            firebaseConfig.getBoolean("is_mobile_cdp_voting_enabled"),
            firebaseConfig.getBoolean("is_mobile_player_voting_enabled"),
            firebaseConfig.getBoolean("is_app_rating_dialog_enabled"),
            firebaseConfig.getBoolean("is_sifo_analytics_enabled"),
            firebaseConfig.getBoolean("is_kilkaya_enabled"),
            firebaseConfig.getString("player_playback_protocol"),
            firebaseConfig.getString("player_playback_drm"),
            firebaseConfig.getLong("player_default_end_credits_from_end_position_ms"),
            firebaseConfig.getLong("player_ads_max_bitrate").toInt(),
            firebaseConfig.getLong("player_ads_max_height_mobile").toInt(),
            firebaseConfig.getLong("player_ads_max_height_tv").toInt(),
            firebaseConfig.getBoolean("player_ads_show_no_prerolls_on_resume"),
            firebaseConfig.getLong("player_wire_tracking_interval_ms"),
            firebaseConfig.getString("player_dash_only_devices").splitDeviceList(),
            firebaseConfig.getString("player_tunneling_enabled_devices").splitDeviceList(),
            firebaseConfig.getString("player_software_decoder_devices").splitDeviceList(),
            firebaseConfig.getString("player_low_initial_bitrate_devices").splitDeviceList(),
            firebaseConfig.getString("player_ignore_prerolls_devices").splitDeviceList(),
            firebaseConfig.getDouble("player_subtitle_fractional_size").toFloat(),
            firebaseConfig.getString("player_free_wheel_network_id"),
            firebaseConfig.getString("player_free_wheel_pause_ad_slot_name"),
            firebaseConfig.getString("player_cast_receiver_id"),
            firebaseConfig.getString("player_preferred_ad_provider").parseAdProvider(),
            firebaseConfig.getString("player_stb_telia_models").splitDeviceList(),
            firebaseConfig.getString("player_stb_dna_models").splitDeviceList(),
            firebaseConfig.getBoolean("player_is_codec_async_mode"),
            firebaseConfig.getString("client_gateway_api_url"),
            firebaseConfig.getString("account_api_url"),
            firebaseConfig.getString("activation_api_url"),
            firebaseConfig.getString("faq_url"),
            firebaseConfig.getString("publisher_url"),
            firebaseConfig.getString("personal_data_policy_url"),
            firebaseConfig.getString("personal_data_url"),
            firebaseConfig.getString("terms_of_use_url"),
            firebaseConfig.getString("update_account_details_url"),
            firebaseConfig.getString("delete_account_url"),
            firebaseConfig.getString("portability_url"),
            firebaseConfig.getString("web_login_page_url"),
            firebaseConfig.getString("web_register_page_url"),
            firebaseConfig.getString("vote_api_url"),
            firebaseConfig.getString("user_api_url"),
            firebaseConfig.getString("image_api_url"),
            firebaseConfig.getString("share_program_url"),
            firebaseConfig.getString("share_episode_url"),
            firebaseConfig.getString("share_clip_url"),
            firebaseConfig.getString("player_playback_endpoint"),
            firebaseConfig.getString("player_ads_host"),
            firebaseConfig.getString("player_wire_endpoint"),
            firebaseConfig.getString("player_wire_anonymous_endpoint"),
            firebaseConfig.getString("player_free_wheel_base_url"),
            firebaseConfig.getString("deeplink_transform_url"),
            firebaseConfig.getString("unleash_proxy_url"),
            firebaseConfig.getString("upsell_packages_url"),
            firebaseConfig.getString("finn_panel_api_url"),
            firebaseConfig.getString("reno_api_url"),
            firebaseConfig.getString("snowplow_url"),
            firebaseConfig.getString("service_message_service_url")
        )

    /**
     * Every map value is a string. A key read with getValue must exist or a NoSuchElementException
     * is thrown, and a numeric value that does not parse throws NumberFormatException. A key read
     * with getOrDefault falls back to an empty string. dns_lookup_enabled is read as an integer,
     * so "1" gives true and "0" gives false. The other flags use toBoolean, which is true only for
     * "true" in any letter case, so "1" gives false there. A missing player_is_codec_async_mode
     * becomes false through its empty default.
     */
    override fun fromMap(map: HashMap<String, String>): RemoteConfig =
        RemoteConfig(
            map.getValue("tv_channel_recommendation_interval_minutes").toLong(),
            map.getValue("video_quality_tv").parseVideoQualitySetting(VideoQualitySetting.defaultSetting()),
            map.getValue("video_quality_mobile").parseVideoQualitySetting(VideoQualitySetting.defaultSetting()),
            map.getValue("modal_messages").parseModalMessages(),
            map.getValue("dns_lookup_enabled").toInt() > 0,
            map.getOrDefault("dns_lookup_url", ""),
            map.getOrDefault("dns_lookup_bootstrap_ips", "").split(","),
            map.getValue("is_bigscreen_voting_enabled").toBoolean(),
            map.getValue("is_mobile_cdp_voting_enabled").toBoolean(),
            map.getValue("is_mobile_player_voting_enabled").toBoolean(),
            map.getValue("is_app_rating_dialog_enabled").toBoolean(),
            map.getValue("is_sifo_analytics_enabled").toBoolean(),
            map.getValue("is_kilkaya_enabled").toBoolean(),
            map.getOrDefault("player_playback_protocol", ""),
            map.getOrDefault("player_playback_drm", ""),
            map.getValue("player_default_end_credits_from_end_position_ms").toLong(),
            map.getValue("player_ads_max_bitrate").toInt(),
            map.getValue("player_ads_max_height_mobile").toInt(),
            map.getValue("player_ads_max_height_tv").toInt(),
            map.getValue("player_ads_show_no_prerolls_on_resume").toBoolean(),
            map.getValue("player_wire_tracking_interval_ms").toLong(),
            map.getOrDefault("player_dash_only_devices", "").splitDeviceList(),
            map.getOrDefault("player_tunneling_enabled_devices", "").splitDeviceList(),
            map.getOrDefault("player_software_decoder_devices", "").splitDeviceList(),
            map.getOrDefault("player_low_initial_bitrate_devices", "").splitDeviceList(),
            map.getOrDefault("player_ignore_prerolls_devices", "").splitDeviceList(),
            map.getValue("player_subtitle_fractional_size").toFloat(),
            map.getOrDefault("player_free_wheel_network_id", ""),
            map.getOrDefault("player_free_wheel_pause_ad_slot_name", ""),
            map.getOrDefault("player_cast_receiver_id", ""),
            map.getOrDefault("player_preferred_ad_provider", "").parseAdProvider(),
            map.getOrDefault("player_stb_telia_models", "").splitDeviceList(),
            map.getOrDefault("player_stb_dna_models", "").splitDeviceList(),
            map.getOrDefault("player_is_codec_async_mode", "").toBoolean(),
            map.getOrDefault("client_gateway_api_url", ""),
            map.getOrDefault("account_api_url", ""),
            map.getOrDefault("activation_api_url", ""),
            map.getOrDefault("faq_url", ""),
            map.getOrDefault("publisher_url", ""),
            map.getOrDefault("personal_data_policy_url", ""),
            map.getOrDefault("personal_data_url", ""),
            map.getOrDefault("terms_of_use_url", ""),
            map.getOrDefault("update_account_details_url", ""),
            map.getOrDefault("delete_account_url", ""),
            map.getOrDefault("portability_url", ""),
            map.getOrDefault("web_login_page_url", ""),
            map.getOrDefault("web_register_page_url", ""),
            map.getOrDefault("vote_api_url", ""),
            map.getOrDefault("user_api_url", ""),
            map.getOrDefault("image_api_url", ""),
            map.getOrDefault("share_program_url", ""),
            map.getOrDefault("share_episode_url", ""),
            map.getOrDefault("share_clip_url", ""),
            map.getOrDefault("player_playback_endpoint", ""),
            map.getOrDefault("player_ads_host", ""),
            map.getOrDefault("player_wire_endpoint", ""),
            map.getOrDefault("player_wire_anonymous_endpoint", ""),
            map.getOrDefault("player_free_wheel_base_url", ""),
            map.getOrDefault("deeplink_transform_url", ""),
            map.getOrDefault("unleash_proxy_url", ""),
            map.getOrDefault("upsell_packages_url", ""),
            map.getOrDefault("finn_panel_api_url", ""),
            map.getOrDefault("reno_api_url", ""),
            map.getOrDefault("snowplow_url", ""),
            map.getOrDefault("service_message_service_url", "")
        )

    /**
     * These helpers need no mapper instance and hold no state, so both mapping paths can call
     * them.
     */
    companion object {
        // The value is lowercased before matching, so "Pulse" or "PULSE" gives PULSE and "test"
        // gives TEST. Every other value, including an empty one, falls back to FREEWHEEL.
        fun String.parseAdProvider() =
            when (this.lowercase()) {
                "pulse" -> AdProvider.PULSE
                "test" -> AdProvider.TEST
                else -> AdProvider.FREEWHEEL
            }

        /**
         * Parses a comma-separated string and returns each part as an item in a list.
         * Expects the string to be trimmed of whitespace if needed.
         */
        fun String.splitDeviceList(): List<String> = if (isBlank()) emptyList() else split(',')
    }

    /**
     * Decodes the string as a JSON array of JsonModalMessage and maps each entry to a
     * ModalMessage. Gson returns null for empty input, and orEmpty turns that into an empty list,
     * so an unset key yields no messages. Malformed JSON makes Gson throw instead.
     */
    fun String.parseModalMessages() =
        gson.fromJson(this, Array<JsonModalMessage>::class.java).orEmpty().map {
            // If parseCalendar cannot read a date, the exception leaves fromFirebaseConfig or
            // fromMap. One bad entry therefore means no RemoteConfig is built at all, not just one
            // message fewer.
            val created = DateTimeUtils.parseCalendar(it.date) ?: throw Exception("Invalid created date")
            // The parsed calendar takes the place of the raw date string, and the other JSON
            // fields are passed through in constructor order.
            ModalMessage(created, it.message, it.url, it.isBlocking, it.appliesToNonGoogleDevice)
        }
}
