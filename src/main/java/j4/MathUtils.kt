package j4

/** The older app's integer bounds helpers. */
object MathUtils {
    fun clamp(value: Int, min: Int, max: Int): Int = value.coerceIn(min, maxOf(min, max))

    fun atMost(value: Int, max: Int): Int = value.coerceAtMost(max)
}
