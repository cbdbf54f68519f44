package se.tv4.tv4play.ui.mobile.player.cliplayer

/**
 * Playback data source of the clip player. ClipPlayerFragment only injects it lazily and calls no
 * member.
 */
interface PlaybackRepository
