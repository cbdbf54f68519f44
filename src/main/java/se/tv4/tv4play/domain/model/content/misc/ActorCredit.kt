package se.tv4.tv4play.domain.model.content.misc

/** An actor credit: the actor's name and the role played, when known. */
data class ActorCredit(
    val name: String,
    val role: String?,
)
