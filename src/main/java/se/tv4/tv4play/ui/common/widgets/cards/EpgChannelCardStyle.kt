package se.tv4.tv4play.ui.common.widgets.cards

/** How a Tv4EpgChannelCard is laid out: in a horizontal list or in a grid. */
enum class EpgChannelCardStyle {
    HORIZONTAL_LIST,
    GRID
}
