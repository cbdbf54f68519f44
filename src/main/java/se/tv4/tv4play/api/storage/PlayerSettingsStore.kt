/*
 * Contract for stored player preferences: video quality per device class, subtitle and audio
 * languages, mute, subtitle size and remaining ad immunity paired with an asset id.
 */
package se.tv4.tv4play.api.storage

import se.tv4.nordicplayer.state.SubtitleSize
import se.tv4.tv4play.domain.model.config.VideoQualitySetting

interface PlayerSettingsStore {
	var videoQualityTv: VideoQualitySetting
	var videoQualityMobile: VideoQualitySetting
	var subtitleLanguage: String
	var audioLanguage: String
	var adImmunityRemainingMs: Long?
	var volumeMuted: Boolean
	var adImmunityRemainingAssetId: String?
	var subtitleSize: SubtitleSize?
	var kilkayaEnabled: Boolean
}
