package se.tv4.tv4play.api.storage

import se.tv4.nordicplayer.state.SubtitleSize
import se.tv4.tv4play.domain.model.config.VideoQualitySetting

interface PlayerSettingsStore {
	fun setAutoplayEnabled(enabled: Boolean)
	fun setSubtitlesEnabled(enabled: Boolean)
	fun setSubtitleLanguage(language: String)
	fun setSubtitleSize(size: SubtitleSize)
	fun setAudioLanguage(language: String)
	fun setVideoQuality(quality: VideoQualitySetting)
	fun setDownloadVideoQuality(quality: VideoQualitySetting)
	/**
	 * The position is nullable in both directions, so callers must handle getPlaybackPosition
	 * returning null.
	 */
	fun setPlaybackPosition(position: Long?)
	fun setPreferredPlayerId(playerId: String)
	fun isSubtitlesEnabled(): Boolean
	fun getSubtitleLanguage(): String
	fun getSubtitleSize(): SubtitleSize
	fun getAudioLanguage(): String
	fun getPlaybackPosition(): Long?
	fun getPreferredPlayerId(): String
}
