package se.tv4.tv4play.ui.common.consent

/**
 * Which OneTrust UI OneTrustConsentActivity shows; the id travels in its intent and saved state.
 */
enum class OneTrustConsentLaunchMode(val id: String) {
    BANNER("banner"),
    PREFERENCE_CENTER("preference_center");

    companion object {
        fun fromId(id: String): OneTrustConsentLaunchMode? = entries.firstOrNull { it.id == id }
    }
}
