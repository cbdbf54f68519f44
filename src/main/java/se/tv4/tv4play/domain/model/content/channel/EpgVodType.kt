package se.tv4.tv4play.domain.model.content.channel

/** Whether an EPG item's media can be played on demand: now, later, or not at all. */
enum class EpgVodType {
    AVAILABLE,
    FUTURE,
    UNAVAILABLE,
}
