package se.tv4.tv4play.ui.mobile.page.adapter

/** Kinds of cell in a channel panel; the ordinal is the adapter's view type. */
enum class ChannelPanelItemType {
    STANDARD_CHANNEL,
    VIRTUAL_CHANNEL,
    LOAD_MORE,
    UPGRADE_PACKAGE_CTA
}
