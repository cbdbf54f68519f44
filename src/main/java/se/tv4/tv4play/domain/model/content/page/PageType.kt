/*
 * Kinds of page: regular, clip and sports pages, plus five static page types.
 */
package se.tv4.tv4play.domain.model.content.page

enum class PageType {
    REGULAR_PAGE,
    CLIP_PAGE,
    SPORTS_PAGE,
    STATIC_ALPHABETICAL,
    STATIC_CLIPS,
    STATIC_MOST_VIEWED,
    STATIC_NEWS_PAGE,
    STATIC_TV_TABLE,
}
