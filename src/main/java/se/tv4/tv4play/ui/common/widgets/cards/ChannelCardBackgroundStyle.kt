package se.tv4.tv4play.ui.common.widgets.cards

/** The background drawable of a Tv4BasicChannelCard. */
enum class ChannelCardBackgroundStyle {
    DARK,
    LIGHT
}
