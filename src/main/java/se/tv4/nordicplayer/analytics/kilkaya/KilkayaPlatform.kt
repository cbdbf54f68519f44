package se.tv4.nordicplayer.analytics.kilkaya

/**
 * The device group a Kilkaya video event is counted under.
 */
enum class KilkayaPlatform {
    MOBILE,
    TV,
    OTHER;

    fun trackingName(): String = name.lowercase()
}
