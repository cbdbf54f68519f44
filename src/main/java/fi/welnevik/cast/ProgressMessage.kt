/*
 * Cast message with a nullable type plus position and duration, both defaulting to zero.
 */
package fi.welnevik.cast

data class ProgressMessage(private val type: String?, val position: Double = 0.0, val duration: Double = 0.0) : CastMessage {
    override fun getType() = type
}
