package se.tv4.tv4play.ui.mobile.search.tabs

/** A header tab of the search results: its title and the number of hits under it. */
sealed class SearchTab {
    abstract val title: String
    abstract val hits: Int

    data class AllTab(override val title: String, override val hits: Int) : SearchTab()

    data class ProgramsTab(override val title: String, override val hits: Int) : SearchTab()

    data class ClipsTab(override val title: String, override val hits: Int) : SearchTab()

    data class SportsTab(override val title: String, override val hits: Int) : SearchTab()

    data class PagesTab(override val title: String, override val hits: Int) : SearchTab()
}
