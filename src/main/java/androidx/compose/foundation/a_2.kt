/*
 * Small top-level helpers that share no state of their own: some pass values into a Composer,
 * ComposerImpl, StringBuilder or key lookup in a fixed order, some compute an Int from a hash or
 * size with a seed and multiplier, and others build a Color, Preferences key, property reference
 * or map entry.
 */
@file:JvmName("a_2")

package androidx.compose.foundation

import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.DynamicProvidableCompositionLocal
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.ProvidedValue
import androidx.compose.runtime.RecomposeScopeImpl
import androidx.compose.runtime.SnapshotStateKt
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.input.key.Key_androidKt
import androidx.compose.ui.text.TextStyle
import androidx.datastore.preferences.core.Preferences
import kotlin.collections.CollectionsKt
import kotlin.collections.MapsKt
import kotlin.jvm.internal.MutablePropertyReference1Impl
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KMutableProperty1

fun A(composer: Composer) {
    composer.H()
    composer.p()
    composer.H()
    composer.H()
}

fun B(impl: ComposerImpl, first: Boolean, second: Boolean, third: Boolean) {
    impl.T(first)
    impl.T(second)
    impl.T(third)
}

fun C(builder: StringBuilder, number: Int, first: String, second: String, third: String) {
    builder.append(number)
    builder.append(first)
    builder.append(second)
    builder.append(third)
}

/**
 * Example: 3 elements, factor 4 and offset 1 give 13; very large products wrap on Int overflow.
 */
fun D(list: List<*>, factor: Int, offset: Int): Int = list.size * factor + offset

/**
 * Int.hashCode() is the value itself, so value 2, seed 3 and multiplier 31 give (2 + 3) * 31 =
 * 155.
 */
fun a(value: Int, seed: Int, multiplier: Int): Int = (value.hashCode() + seed) * multiplier

/**
 * The multiply happens before a truncating integer division: 7, 3, 2, 1 gives 21 / 2 = 10, plus 1
 * is 11; a divisor of 0 throws ArithmeticException.
 */
fun b(value: Int, factor: Int, divisor: Int, offset: Int): Int =
    value * factor / divisor + offset

/**
 * toULong keeps the bits, and a ULong hashes like the Long holding the same bits.
 */
fun c(value: Long, seed: Int, multiplier: Int): Int =
    (value.toULong().hashCode() + seed) * multiplier

fun d(shape: Shape, seed: Int, multiplier: Int): Int =
    (shape.hashCode() + seed) * multiplier

fun e(style: TextStyle, seed: Int, multiplier: Int): Int =
    (style.hashCode() + seed) * multiplier

/**
 * The count from CollectionsKt.i becomes a map capacity, and minimum acts as a floor: a capacity
 * of 5 with minimum 16 gives 16.
 */
fun f(iterable: Iterable<*>, minimum: Int): Int =
    MapsKt.mapCapacity(CollectionsKt.i(iterable)).coerceAtLeast(minimum)

fun g(list: List<*>, seed: Int, multiplier: Int): Int =
    (list.hashCode() + seed) * multiplier

fun h(value: Long, composer: Composer): MutableState<Color> {
    val state = SnapshotStateKt.k(Color(value.toULong()), composer)
    composer.H()
    return state
}

fun i(value: Long, local: DynamicProvidableCompositionLocal<Color>): ProvidedValue<Color> =
    local.b(Color(value.toULong()))

fun j(impl: ComposerImpl, first: Boolean, second: Boolean, third: Boolean, fourth: Boolean): RecomposeScopeImpl {
    impl.T(first)
    impl.T(second)
    impl.T(third)
    impl.T(fourth)
    return impl.X()
}

fun k(name: String, paramName: String, key: String): Preferences.Key<String> =
    Preferences.Key<String>(key)

/**
 * offset counts back from the end: 1 gives the last element, while 0 or an offset above the size
 * falls outside the list and throws.
 */
fun l(list: List<*>, offset: Int): Any? = list[list.size - offset]

fun m(text: String, number: Int, char: Char): String =
    StringBuilder(text).append(number).append(char).toString()

fun n(text: String, number: Int, second: String, secondNumber: Int): String =
    StringBuilder(text).append(number).append(second).append(secondNumber).toString()

/**
 * Returns the whole builder's text, including anything it held before this call.
 */
fun o(builder: StringBuilder, number: Int, text: String): String {
    builder.append(number)
    builder.append(text)
    return builder.toString()
}

fun p(builder: StringBuilder, number: Int, first: String, second: String, third: String): String {
    builder.append(number)
    builder.append(first)
    builder.append(second)
    builder.append(third)
    return builder.toString()
}

/**
 * copyOf truncates or pads with nulls to length, so two args with length 3 pass a null third
 * argument, which the format prints as "null".
 */
fun q(args: Array<Any?>, length: Int, format: String, name: String): String =
    String.format(format, *args.copyOf(length))

fun r(text: String): StringBuilder = StringBuilder().append(text)

fun s(text: String, number: Int, second: String, secondNumber: Int, third: String): StringBuilder =
    StringBuilder(text).append(number).append(second).append(secondNumber).append(third)

fun t(text: String, value: Long, suffix: String): StringBuilder =
    StringBuilder(text).append(value).append(suffix)

fun u(value: String, name: String): StringBuilder = StringBuilder()

/**
 * The new list replaces any value already stored under key, and the same instance is returned so
 * the caller fills it in place.
 */
fun v(map: LinkedHashMap<Any?, Any?>, key: Any?): ArrayList<Any?> {
    val list = ArrayList<Any?>()
    map.put(key, list)
    return list
}

/**
 * The Long's bits become the Color's packed value unchanged; f, even when null, is passed through
 * as the first element.
 */
fun w(value: Long, f: Float?): Pair<Float?, Color> =
    f to Color(value.toULong())

fun x(owner: Class<*>, name: String, signature: String, flags: Int): KMutableProperty1<*, *> =
    Reflection.mutableProperty1(MutablePropertyReference1Impl(owner, name, signature, flags))

fun y(keyCode1: Int, keyCode2: Int, keyCode3: Int, keyCode4: Int, keyCode5: Int) {
    Key_androidKt.a(keyCode1)
    Key_androidKt.a(keyCode2)
    Key_androidKt.a(keyCode3)
    Key_androidKt.a(keyCode4)
    Key_androidKt.a(keyCode5)
}

fun z(value: Long, builder: StringBuilder, suffix: String) {
    builder.append(Color.h(value))
    builder.append(suffix)
}
