package se.tv4.tv4play.domain.model.content.page

/** A page in a pages panel; [contentRef] is the panel item's own id. */
data class PagesPanelContentItem(
    val contentRef: String,
    val page: Page,
)
