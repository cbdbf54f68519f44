/*
 * Declares page loading: clip pages, an alphabetical program list paged by offset and limit, pages
 * by id, and one page's panels.
 */
package se.tv4.tv4play.api.clientgateway

import se.tv4.tv4play.domain.model.content.page.AlphabeticalProgramsPage
import se.tv4.tv4play.domain.model.content.page.PageImpl
import se.tv4.tv4play.domain.model.content.page.PageWithPanelsImpl

interface PageApi {
    suspend fun getClipPages(): List<PageImpl>

    suspend fun getAlphabeticalProgramsPage(offset: Int, limit: Int): AlphabeticalProgramsPage

    suspend fun getPages(pagesId: String): List<PageImpl>

    suspend fun getPageWithPanels(
        pageId: String,
        panelOffset: Int,
        panelLimit: Int,
        panelItemLimit: Int
    ): PageWithPanelsImpl

    /**
     * Unlike getPageWithPanels, it takes no limits, so panel and item counts are left to the
     * implementation.
     */
    suspend fun getPageSection(
        pageId: String,
        panelOffset: Int
    ): PageWithPanelsImpl
}
