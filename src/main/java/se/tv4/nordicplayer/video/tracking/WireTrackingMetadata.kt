package se.tv4.nordicplayer.video.tracking

/** Marks a video as tracked by Wire; Wire needs nothing from the play response. */
class WireTrackingMetadata
