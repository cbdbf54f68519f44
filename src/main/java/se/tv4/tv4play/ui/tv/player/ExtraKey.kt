package se.tv4.tv4play.ui.tv.player

/**
 * Intent extras of the TV player screens, by the key TvPlayerActivity writes them under.
 */
enum class ExtraKey(val rawValue: String) {
    RecommendedProgram("KEY_RECOMMENDED_TITLES"),
}
