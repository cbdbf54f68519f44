package se.tv4.tv4play.ui.common.player.endscreen

import se.tv4.tv4play.domain.model.content.channel.Channel

/**
 * Modes 0 and 1 forward a click to the next episode callback with false and true respectively,
 * mode 2 forwards the clicked channel's id to the channel click callback.
 */
public class EndScreenClickHandler(public val mode: Int, public val callback: Function1<Nothing, kotlin.Unit>) : (Any?) -> kotlin.Unit {
    @Suppress("UNCHECKED_CAST")
    public override operator fun invoke(it: Any?) {
        // The callback's real parameter type must match what the mode sends: Boolean in modes 0
        // and 1, the channel id otherwise.
        val target = callback as (Any?) -> kotlin.Unit
        when (mode) {
            0 -> {
                // The argument must be a Boolean, but its value is ignored; the mode alone picks
                // false or true.
                it as Boolean
                target(false)
            }
            1 -> {
                it as Boolean
                target(true)
            }
            else -> {
                // Any argument that is not a Channel throws ClassCastException.
                val channel = it as Channel
                target(channel.id)
            }
        }
    }
}
