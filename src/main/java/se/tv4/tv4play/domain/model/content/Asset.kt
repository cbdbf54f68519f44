package se.tv4.tv4play.domain.model.content

/**
 * Anything the content pages link to by id: programs, playable media, seasons, pages.
 */
interface Asset {
    val id: String
}
