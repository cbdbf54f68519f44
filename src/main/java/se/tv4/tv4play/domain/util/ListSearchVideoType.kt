package se.tv4.tv4play.domain.util

/** Kinds of result a list search returns. */
enum class ListSearchVideoType {
    PROGRAM,
    CLIP,
    PAGE,
    SPORT_EVENT,
}
