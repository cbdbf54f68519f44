package se.tv4.tv4play.domain.model.content.poll

/** A contestant of an elimination poll. */
interface Contestant {
    val name: String
    val shortName: String
    val avatar: String
}
