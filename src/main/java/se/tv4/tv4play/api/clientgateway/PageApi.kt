package se.tv4.tv4play.api.clientgateway

interface PageApi {
    suspend fun getStartPage(): PageResponse

    suspend fun getPageList(offset: Int, limit: Int): PageListResponse

    suspend fun getPage(pageSlug: String): PageResponse

    suspend fun getPageWithPanels(
        pageSlug: String,
        offset: Int,
        limit: Int,
        listPageSize: Int
    ): PageResponse

    /**
     * Pages within a page by offset only. No page size is passed here.
     */
    suspend fun getPageSection(
        pageSlug: String,
        offset: Int
    ): PageSectionResponse
}
