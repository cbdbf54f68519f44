/*
 * Gathers one video's metadata for four trackers; each field is nullable and is set independently
 * of the others.
 */
package se.tv4.nordicplayer.video.tracking

data class VideoTrackingMetadata(
    val youboraTrackingMetadata: YouboraTrackingMetadata?,
    val nielsenTrackingMetadata: NielsenTrackingMetadata?,
    val wireTrackingMetadata: WireTrackingMetadata?,
    val kilkayaTrackingMetadata: KilkayaTrackingMetadata?,
)
