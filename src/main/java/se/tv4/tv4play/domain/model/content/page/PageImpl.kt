package se.tv4.tv4play.domain.model.content.page

/** A page as panels, menus and page lists link to it. */
data class PageImpl(
    override val id: String,
    override val type: PageType,
    override val title: String,
    override val images: PageImages?,
) : Page
