package se.tv4.nordicplayer.ads

/** Client-side inserted ads, server-side (stitched) ads, or ads played by a cast receiver. */
enum class AdsProviderType {
    CSAI,
    SSAI,
    CAST,
}
