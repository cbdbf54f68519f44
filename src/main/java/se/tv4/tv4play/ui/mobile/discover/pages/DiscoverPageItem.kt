package se.tv4.tv4play.ui.mobile.discover.pages

import se.tv4.tv4play.domain.model.content.page.Page

/** One cell of the discover pages grid: a page, shown by its title and image. */
data class DiscoverPageItem(val page: Page)
