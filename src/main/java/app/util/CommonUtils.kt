/*
 * Stateless helpers: protobuf size sums, StringBuilder concatenations, view inflation, metric and
 * error reporting shortcuts, and one set-once operation on an AtomicReference. The functions share
 * no state and none calls another, so each can be changed on its own. The inline ones are copied
 * into their callers at compile time, so a change reaches a caller only when that caller is
 * rebuilt.
 */
package app.util

import sdk.core.ui.view.model.info.DiagnosticInfo
import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.di.definitions.ModuleConfigurator
import com.google.ads.interactivemedia.v3.internal.zzabw
import com.google.android.gms.internal.atv_ads_framework.zzcv
import com.google.android.gms.internal.cast.zztc
import com.google.android.gms.internal.gtm.zzuq
import com.google.android.gms.internal.pal.zzach
import com.google.firebase.encoders.FieldDescriptor
import com.google.firebase.encoders.proto.AtProtobuf
import com.google.firebase.perf.metrics.NetworkRequestMetricBuilder
import com.google.firebase.perf.network.NetworkRequestMetricBuilderUtil
import com.google.firebase.perf.util.Timer
import com.google.protobuf.CodedOutputStream
import io.reactivex.internal.util.AtomicThrowable
import io.reactivex.internal.util.ExceptionHelper
import java.util.concurrent.atomic.AtomicReference
import kotlin.jvm.internal.Intrinsics
import kotlin.reflect.KClass
import org.koin.core.module.Module
import org.koin.core.parameter.ParametersHolder
import org.koin.dsl.ModuleDeclaration
import org.koin.dsl.module
import org.reactivestreams.Subscriber

/**
 * Adds three caller sizes to the first term from CodedOutputStream.m0. The other protoSize helpers
 * follow this shape, differing only in the function that supplies the first term and in adding two
 * or three sizes.
 */
inline fun protoSizeVarint4(
    tag: Int,
    size1: Int,
    size2: Int,
    size3: Int
): Int = CodedOutputStream.m0(tag) + size1 + size2 + size3

inline fun protoSizeVarint3(
    fieldNumber: Int,
    baseSize: Int,
    extraSize: Int
): Int = zztc.zzx(fieldNumber) + baseSize + extraSize

inline fun protoSizeInt3(
    fieldNumber: Int,
    baseSize: Int,
    extraSize: Int
): Int = zzuq.zzD(fieldNumber) + baseSize + extraSize

inline fun protoSizeEnum3(
    fieldNumber: Int,
    baseSize: Int,
    extraSize: Int
): Int = zzach.zzA(fieldNumber) + baseSize + extraSize

inline fun protoSizeTag3(
    fieldNumber: Int,
    baseSize: Int,
    extraSize: Int
): Int = zzabw.zzw(fieldNumber) + baseSize + extraSize

inline fun protoSizeBool4(
    tag: Int,
    size1: Int,
    size2: Int,
    size3: Int
): Int = zzcv.zzx(tag) + size1 + size2 + size3

/**
 * A null receiver prints as null and so counts as length 4: null with n = 2 gives 6, and ab with n
 * = 1 gives 3.
 */
inline fun String?.stringLengthPlus(n: Int) = toString().length + n

/**
 * Int arithmetic that wraps on overflow; for a, whose hash is 97, with b1 = 3 and b2 = 2 the
 * result is 200.
 */
inline fun String.hashMix(b1: Int, b2: Int): Int =
    (hashCode() + b1) * b2

/**
 * Uses this RecyclerView's context, not parent's. Following LayoutInflater, attachToRoot with a
 * non-null parent returns parent rather than the new view.
 */
inline fun androidx.recyclerview.widget.RecyclerView.inflateView(
    layoutRes: Int,
    parent: RecyclerView?,
    attachToRoot: Boolean
): View = LayoutInflater.from(context).inflate(layoutRes, parent, attachToRoot)

/**
 * The AtProtobuf config is built and attached as a property first, then the descriptor itself is
 * built.
 */
inline fun withProtoTag(
    protobufConfig: AtProtobuf,
    builder: FieldDescriptor.Builder
): FieldDescriptor =
    builder.withProperty(
        protobufConfig
            .build()
    )
        .build()

/**
 * Counts from the end starting at 1: with size 5, index 2 reads element 3, and index 0 reads past
 * the end and throws IndexOutOfBoundsException.
 */
inline fun ArrayList<*>.getFromEnd(index: Int) = this[size - index]

/**
 * size is only the initial capacity; the result is expected itself, or the text null when expected
 * is null.
 */
inline fun identityConcat(size: Int, expected: String?) =
    java.lang.StringBuilder(size).append(expected).toString()

/**
 * Each null part is appended as the text null.
 */
inline fun sizedConcat(size: Int, prefix: String?, className: String?, suffix: String?) =
    java.lang.StringBuilder(size).append(prefix).append(className).append(suffix).toString()

/**
 * Mutates the caller's builder and returns its entire content, not only the appended part; the
 * String-returning builder helpers below behave the same way.
 */
inline fun appendClassName(field: Class<*>, builder: java.lang.StringBuilder, tn: String?): String =
    builder.append(field.name).append(tn).toString()

/**
 * A null localized message is appended as null.
 */
inline fun appendAdditionalInfo(field: Exception, builder: java.lang.StringBuilder): String =
    builder.append(field.localizedMessage).toString()

inline fun concatValue(message: String, value: Any?) =
    java.lang.StringBuilder(message).append(value).toString()

inline fun tripleConcat(
    prefix: String,
    middle: String?,
    suffix: String?
) = java.lang.StringBuilder(prefix).append(middle).append(suffix).toString()

inline fun java.lang.StringBuilder.appendField(message: String?, field: Char): String =
    append(message).append(field).toString()

inline fun java.lang.StringBuilder.appendFields(
    message: String?,
    javaClassName: String?
): String = append(message).append(javaClassName).toString()

/**
 * Returns the builder itself rather than a String, so the caller can keep appending.
 */
inline fun concatBuilder(
    prefix: String,
    middle: String?,
    javaClassName: String?,
    suffix: String?,
    field: String?
): java.lang.StringBuilder =
    java.lang
        .StringBuilder(prefix)
        .append(middle)
        .append(javaClassName)
        .append(suffix)
        .append(field)

/**
 * Fails when p is null, reporting primaryConstructor as the parameter name; otherwise the result
 * depends only on field.
 */
inline fun classCast(
    p: ParametersHolder?,
    primaryConstructor: String,
    id: Int,
    typeParameter: String,
    field: Class<*>
): KClass<*> {
    Intrinsics.checkNotNullParameter(p, primaryConstructor)
    return field.kotlin
}


inline fun appendDiagnosis(diagnosis: DiagnosticInfo, builder: java.lang.StringBuilder, tn: String?) {
    builder.append(diagnosis.toString()).append(tn)
}

/**
 * The order is fixed: metricBuilder receives the timer's value before errorMetricBuilder is
 * logged.
 */
inline fun stopMetric(
    timer: Timer,
    metricBuilder: NetworkRequestMetricBuilder,
    errorMetricBuilder: NetworkRequestMetricBuilder
) {
    metricBuilder.j(timer.a())
    NetworkRequestMetricBuilderUtil.logError(errorMetricBuilder)
}

/**
 * actual receives, through onError, whatever ExceptionHelper.terminate returns for terminalErrors.
 */
inline fun afterTerminate(
    errors: AtomicThrowable,
    terminalErrors: AtomicThrowable,
    actual: Subscriber<*>
) {
    actual.onError(ExceptionHelper.terminate(terminalErrors))
}

/**
 * Appends the four values in order to the receiver and returns nothing, so callers read the
 * builder afterwards.
 */
inline fun java.lang.StringBuilder.appendAllFields(
    message: String?,
    javaClassName: String?,
    tn: String?,
    className: String?
) {
    append(message).append(javaClassName).append(tn).append(className)
}

/**
 * Sets v only if the reference holds null, and reports whether this call did it. A failed
 * compareAndSet followed by a null read means the value was cleared in between, so the loop
 * retries; a non-null read means another value is already there. With v = null and an empty
 * reference, it returns true and nothing changes.
 */
fun AtomicReference<Any>.trySet(v: Any?): Boolean {
    while (true) {
        if (compareAndSet(null, v)) {
            return true
        }
        if (get() != null) {
            return false
        }
    }
}

/**
 * Each division truncates on its own: 7 with other = 2 and another = 1 gives 3 + 3 + 1 = 7, and
 * other = 0 throws ArithmeticException.
 */
inline fun Int.averageTimesTwoPlus(other: Int, another: Int): Int =
    this / other + this / other + another

/**
 * Uses the same first term as protoSizeEnum3, plus three added sizes.
 */
inline fun protoSizeSint4(
    tag: Int,
    size1: Int,
    size2: Int,
    size3: Int
): Int = zzach.zzA(tag) + size1 + size2 + size3

/**
 * Uses the same first term as protoSizeBool4, plus two added sizes.
 */
inline fun protoSizeFixed3(
    tag: Int,
    size1: Int,
    size2: Int
): Int = zzcv.zzx(tag) + size1 + size2
