/*
 * A no-argument function that returns a list's size when switchIndex is 0, and otherwise calls an
 * autoplay callback with true.
 */
package se.tv4.tv4play.ui.common.player.endscreen.mobile

class ListSizeOrAutoplayAction(
    val target: Any,
    val switchIndex: Int,
) : () -> Any? {
    override fun invoke(): Any? {
        return when (switchIndex) {
            0 -> (target as List<*>).size
            else -> (target as (canPlayWithoutInteraction: Boolean) -> Unit)(true)
        }
    }
}
