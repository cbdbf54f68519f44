package se.tv4.tv4play.ui.mobile.search.pages

import se.tv4.tv4play.ui.mobile.search.SearchViewModel

/** Asks for the next page of page results once the list scrolls past its threshold. */
internal fun SearchViewModel.scrollToThreshold() = loadMorePages()
