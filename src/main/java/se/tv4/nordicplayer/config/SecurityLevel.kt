package se.tv4.nordicplayer.config

/** Widevine security level. */
enum class SecurityLevel {
    L1,
    L3,
}
