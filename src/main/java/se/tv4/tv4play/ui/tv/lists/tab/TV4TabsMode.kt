package se.tv4.tv4play.ui.tv.lists.tab

/**
 * Whether a tab is selected when it is clicked or as soon as it takes focus.
 */
enum class TV4TabsMode {
    SELECTION_ON_CLICK,
    SELECTION_ON_FOCUS,
}
