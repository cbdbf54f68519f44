/*
 * Collects stateless helpers that each work only on their arguments: fixed sequences of composer
 * calls, Koin factory registration, float and hash arithmetic, and string concatenation. The
 * composer helpers issue their calls in a fixed order, and callers depend on that order being
 * kept.
 */
package unnamed

import android.net.Uri

import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.CompositionScopedCoroutineScopeCanceller
import androidx.compose.runtime.SkippableUpdater
import androidx.compose.runtime.internal.ComposableLambdaImpl
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.Placeable

import kotlin.jvm.functions.Function2
import kotlin.jvm.internal.Intrinsics
import kotlin.reflect.KClass

import kotlinx.coroutines.internal.ContextScope

import org.koin.core.annotation.KoinInternalApi
import org.koin.core.definition.KoinDefinition
import org.koin.core.instance.FactoryInstanceFactory
import org.koin.core.module.Module
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import org.koin.dsl.ModuleDeclaration
import org.koin.dsl.module

object ComposeRuntimeHelpers {
    fun invokeAndSetFlags(
        index: Int,
        function: Function2<Composer?, Int?, Unit>,
        impl: ComposerImpl,
        flag1: Boolean,
        flag2: Boolean,
    ) {
        // The function runs first with index as its Int argument, and only then are flag1 and
        // flag2 passed to impl.T, in that order.
        function.invoke(impl, index)
        impl.T(flag1)
        impl.T(flag2)
    }

    fun setFourFlags(
        impl: ComposerImpl,
        flag1: Boolean,
        flag2: Boolean,
        flag3: Boolean,
        flag4: Boolean,
    ) {
        impl.T(flag1)
        impl.T(flag2)
        impl.T(flag3)
        impl.T(flag4)
    }

    /**
     * After the function runs, the composer calls always follow the same sequence: H, p, H, H.
     */
    fun invokeAndEndGroups(function: Function2<Composer?, Int?, Unit>, composer: Composer, integer: Int?) {
        function.invoke(composer, integer)
        composer.H()
        composer.p()
        composer.H()
        composer.H()
    }

    /**
     * indexPrimaryType belongs to Koin's internal API, which is why the opt-in annotation is
     * needed.
     */
    @OptIn(KoinInternalApi::class)
    fun registerFactoryDefinitions(
        module: Module,
        factory: FactoryInstanceFactory<*>,
        m2: Module,
        f2: FactoryInstanceFactory<*>,
    ) {
        module.indexPrimaryType(factory)
        KoinDefinition(m2, f2)
    }

    /**
     * Computes (f1 - f2) * f3 + f4; for example, (5 - 1) * 0.5 + 2 = 4.0.
     */
    fun interpolate(f1: Float, f2: Float, f3: Float, f4: Float): Float = (f1 - f2) * f3 + f4

    /**
     * This is one step of a running hash: add the value's hashCode to h, then multiply by n. With
     * 0.0f, h 7 and n 31 the result is 217, and Int overflow wraps silently.
     */
    fun hashFloat(value: Float, h: Int, n: Int): Int = (h + value.hashCode()) * n

    /**
     * A Long's hashCode combines its upper and lower 32 bits, so 5L with h 1 and n 31 gives (1 +
     * 5) * 31 = 186.
     */
    fun hashLong(longVal: Long, h: Int, n: Int): Int = (h + longVal.hashCode()) * n

    fun measureAndCollect(
        measurable: Measurable,
        constraints: Long,
        placeables: ArrayList<Placeable>,
        total: Int,
        width: Int,
    ): Int {
        // The new placeable is appended to the caller's list, while the return value just adds
        // width to total and does not depend on the measurement; 10 and 4 give 14.
        placeables.add(measurable.N(constraints))
        return total + width
    }

    /**
     * true contributes 1231 and false 1237 before the multiplication.
     */
    fun hashBoolean(value: Boolean, h: Int, n: Int): Int = (h + value.hashCode()) * n

    /**
     * Multiplies as unsigned 64-bit values and converts back; the low 64 bits match signed
     * multiplication, so -1 times 2 still returns -2.
     */
    fun multiplyULong(value: Long, factor: Long): Long = (value.toULong() * factor.toULong()).toLong()

    /**
     * The canceller is handed to impl.o before it is returned, so the caller and the composer hold
     * the same instance.
     */
    fun createScopeCanceller(scope: ContextScope, impl: ComposerImpl): CompositionScopedCoroutineScopeCanceller {
        val canceller = CompositionScopedCoroutineScopeCanceller(scope)
        impl.o(canceller)
        return canceller
    }

    fun rememberWithKey(composer: Composer, key: Int): Any? {
        composer.H()
        composer.u(key)
        return composer.v()
    }

    /**
     * u receives key1 and then key2, and the result is whatever v returns afterwards.
     */
    fun rememberWithTwoKeys(composer: Composer, key1: Int, key2: Int): Any? {
        composer.u(key1)
        composer.u(key2)
        return composer.v()
    }

    fun rememberWithFlagAndKey(impl: ComposerImpl, flag: Boolean, key: Int): Any? {
        impl.T(flag)
        impl.u(key)
        return impl.v()
    }

    /**
     * A null message is appended as the text "null".
     */
    fun appendExceptionMessage(e: Exception, builder: StringBuilder): String {
        builder.append(e.message)
        return builder.toString()
    }

    /**
     * Produces prefix, number and suffix joined together; for example, ("a", 3, "b") gives "a3b".
     */
    fun concatWithInt(prefix: String, number: Int, suffix: String): String {
        return StringBuilder(prefix).append(number).append(suffix).toString()
    }

    fun concatWithTwoInts(prefix: String, first: Int, middle: String, second: Int, suffix: String): String {
        return StringBuilder(prefix).append(first).append(middle).append(second).append(suffix).toString()
    }

    fun concatLong(prefix: String, number: Long): String {
        return StringBuilder(prefix).append(number).toString()
    }

    fun concatUri(prefix: String, uri: Uri): String {
        return StringBuilder(prefix).append(uri).toString()
    }

    /**
     * The float appears in its string form, so 1.5f with 'x' appends "1.5x" to whatever the
     * builder already holds.
     */
    fun appendFloatAndChar(builder: StringBuilder, value: Float, suffix: Char): String {
        builder.append(value)
        builder.append(suffix)
        return builder.toString()
    }

    fun appendIntAndChar(builder: StringBuilder, value: Int, suffix: Char): String {
        builder.append(value)
        builder.append(suffix)
        return builder.toString()
    }

    fun appendLongAndChar(builder: StringBuilder, value: Long, suffix: Char): String {
        builder.append(value)
        builder.append(suffix)
        return builder.toString()
    }

    fun appendLongAndString(builder: StringBuilder, value: Long, suffix: String): String {
        builder.append(value)
        builder.append(suffix)
        return builder.toString()
    }

    fun appendBooleanAndString(builder: StringBuilder, value: Boolean, suffix: String): String {
        builder.append(value)
        builder.append(suffix)
        return builder.toString()
    }

    /**
     * Throws NullPointerException when scope or holder is null, naming qualifier or label as the
     * parameter; otherwise it returns clazz's KClass without using either value.
     */
    fun resolveKClass(scope: Scope?, qualifier: String, holder: ParametersHolder?, label: String, clazz: Class<*>): KClass<out Any> {
        Intrinsics.checkNotNullParameter(scope, qualifier)
        Intrinsics.checkNotNullParameter(holder, label)
        return clazz.kotlin
    }


    /**
     * Runs the same o-then-j sequence as the Direct variant, but typed against the Composer
     * interface instead of ComposerImpl.
     */
    fun startGroupAndInvoke(key: Int, composer: Composer, flags: Int, function: Function2<Composer?, Int?, Unit>) {
        composer.o(key)
        composer.j(flags, function)
    }

    fun startGroupAndInvokeDirect(key: Int, impl: ComposerImpl, flags: Int, function: Function2<Composer?, Int?, Unit>) {
        impl.o(key)
        impl.j(flags, function)
    }

    fun invokeLambdaAndEnd(changed: Int, impl: ComposableLambdaImpl, updater: SkippableUpdater, composer: Composer, key: Int) {
        // The lambda receives updater, composer and changed first, and only then is key passed to
        // composer.u.
        impl.invoke(updater, composer, changed)
        composer.u(key)
    }

    fun invokeLambdaAndEndDirect(changed: Int, impl: ComposableLambdaImpl, updater: SkippableUpdater, composer: ComposerImpl, key: Int) {
        impl.invoke(updater, composer, changed)
        composer.u(key)
    }
}
