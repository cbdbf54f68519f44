package se.tv4.tv4play.services.image

/** A pending blur-hash placeholder load that its view cancels when it is rebound or leaves the screen. */
interface BlurHashWrapper {
    fun clear()
}
