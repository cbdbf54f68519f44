/*
 * Packs the arguments of one of two composable calls into a single (Composer, Int) function, so
 * the same call can be run again later with the same values. The private primary constructor
 * stores which call to make in caseIndex. Each public constructor fills the shared, untyped slots
 * in its own order. invoke casts the slots back and dispatches. The slots mean different things
 * per case: layoutOrRow holds a ContentScale or a row list, alignmentOrCallback an Alignment or a
 * click callback, and descriptionOrActivity a String or the activity.
 */
package app.compose.content

import androidx.compose.runtime.Composer
import androidx.compose.runtime.RecomposeScopeImplKt
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale

import kotlin.jvm.functions.Function1
import kotlin.jvm.functions.Function2

import se.tv4.tv4play.ui.common.widgets.image.ProxyImage
import se.tv4.tv4play.ui.tv.fallback.TvFallbackActivity

// Restart lambda shared by ProxyImage (case 0) and the fallback activity's rows (case 1).
class ComposeContentLambda private constructor(
    private val caseIndex: Int,
    private val title: String?,
    private val modifier: Modifier?,
    private val layoutOrRow: Any?,
    private val alignmentOrCallback: Any?,
    private val descriptionOrActivity: Any?,
    private val changedFlags: Int,
    private val defaultMask: Int,
) : Function2<Composer?, Int, Unit> {

    /**
     * Case 0 is ProxyImage: contentScale goes into layoutOrRow, alignment into alignmentOrCallback
     * and contentDescription into descriptionOrActivity.
     */
    constructor(
        title: String?,
        modifier: Modifier?,
        contentScale: ContentScale?,
        alignment: Alignment?,
        contentDescription: String,
        changedFlags: Int,
        defaultMask: Int,
    ) : this(0, title, modifier, contentScale, alignment, contentDescription, changedFlags, defaultMask)

    /**
     * Case 1 is the activity's ContentRow: the activity is kept as the receiver, and the non-null
     * title here is what the title!! in invoke relies on.
     */
    constructor(
        activity: TvFallbackActivity,
        row: List<*>,
        title: String,
        modifier: Modifier?,
        onItemClick: Function1<*, *>?,
        changedFlags: Int,
        defaultMask: Int,
    ) : this(1, title, modifier, row, onItemClick, activity, changedFlags, defaultMask)

    /**
     * The varChanged argument is not used; the stored changedFlags with bit 0 forced on are passed
     * instead, so 6 becomes 7 and 7 stays 7.
     */
    override fun invoke(composer: Composer?, varChanged: Int) {
        val updatedFlags = RecomposeScopeImplKt.a(changedFlags or 1)
        // Any caseIndex other than 0 takes the ContentRow path, and each cast throws
        // ClassCastException if the slots were filled for the other case.
        when (caseIndex) {
            0 -> ProxyImage(
                title,
                modifier,
                layoutOrRow as ContentScale?,
                alignmentOrCallback as Alignment?,
                descriptionOrActivity as String,
                composer,
                updatedFlags,
                defaultMask,
            )

            else -> (descriptionOrActivity as TvFallbackActivity).ContentRow(
                layoutOrRow as List<*>,
                title!!,
                modifier,
                alignmentOrCallback as Function1<*, *>?,
                composer,
                updatedFlags,
                defaultMask,
            )
        }
    }
}
