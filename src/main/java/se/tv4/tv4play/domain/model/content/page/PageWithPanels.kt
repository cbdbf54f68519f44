package se.tv4.tv4play.domain.model.content.page

import se.tv4.tv4play.domain.model.content.panel.Panel

/** A page with its panels. */
interface PageWithPanels : Page {
    val content: PageContent

    /** The page with the panel of the same id swapped for this one; without such a panel it is unchanged. */
    fun replacePanel(panel: Panel): PageWithPanels

    /** This page's panels after the given (earlier loaded) page's panels, with this page's paging. */
    fun merge(page: PageWithPanels): PageWithPanels
}
