package se.tv4.nordicplayer.ui

import androidx.compose.foundation.a_2
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingKt
import androidx.compose.foundation.layout.RowKt
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.IconKt
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.TextKt
import androidx.compose.runtime.Applier
import androidx.compose.runtime.ComposablesKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.PersistentCompositionLocalMap
import androidx.compose.runtime.SkippableUpdater
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.ComposableLambdaImpl
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.AlphaKt
import androidx.compose.ui.layout.LayoutKt
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.res.PainterResources_androidKt
import unnamed.ComposeRuntimeHelpers

/**
 * Row content for one track: a check icon with alpha 1 only when selected, 0 otherwise, then the
 * label in MaterialTheme.b(composer).n style.
 */
internal class TrackSelectorItemContent(
    val label: String,
    val selected: Boolean
) : (RowScope, Composer, Int) -> Unit {
    override fun invoke(scope: RowScope, composer: Composer, changed: Int) {
        // Rendering is skipped only when changed masked with 0x51 equals 16 and composer.h() is
        // true; any other value renders.
        if (changed and 0x00000051 != 16 || !composer.h()) {
            val composed = Modifier.Companion.a
            val modifier = PaddingKt.i(composed, 0.0f, 8f, 16f, 8f)
            composer.u(693286680)
            val rowPolicy: MeasurePolicy = RowKt.a(Arrangement.a, Alignment.Companion.j, composer)
            composer.u(-1323940314)
            // Read before the node step below, so the later comparison checks composer.v() against
            // this value.
            val compositeKeyHash = composer.E()
            val localMap: PersistentCompositionLocalMap = composer.m()
            val factory = ComposeUiNode.Companion.b
            val materialized: ComposableLambdaImpl = LayoutKt.c(modifier)
            // If composer.i() is not an Applier, ComposablesKt.b() runs and a NullPointerException
            // is thrown; nothing is drawn.
            if (composer.i() !is Applier<*>) {
                ComposablesKt.b()
                throw NullPointerException()
            } else {
                composer.A()
                // composer.e() chooses B(factory) over n(); the same check also forces the key
                // hash update below.
                if (composer.e()) {
                    composer.B(factory)
                } else {
                    composer.n()
                }
                val setMeasurePolicy = ComposeUiNode.Companion.g
                Updater.b(composer, rowPolicy, setMeasurePolicy)
                val setLocalMap = ComposeUiNode.Companion.f
                Updater.b(composer, localMap, setLocalMap)
                val setKeyHash = ComposeUiNode.Companion.i
                // The hash update runs only when composer.e() is true or composer.v() differs from
                // the hash read earlier.
                if (composer.e() || composer.v() != compositeKeyHash) {
                    ComposeRuntimeHelpers.updateCompositeKeyHash(compositeKeyHash, composer, compositeKeyHash, setKeyHash)
                }
                ComposeRuntimeHelpers.invokeMaterializer(0, materialized, SkippableUpdater(composer), composer, 2058660585)
                // The check mark is only visible for the selected track.
                IconKt.a(
                    PainterResources_androidKt.a(2131231513, composer), null,
                    AlphaKt.a(
                        PaddingKt.j(
                            composed, 0.0f, 0.0f,
                            8f,
                            0.0f, 11,
                        ),
                        (if (selected) 1.0f else 0.0f)
                    ), 0L, composer, 0x00000038, 0x00000008,
                )
                val textStyle = MaterialTheme.b(composer).n
                TextKt.b(
                    label, null, 0L, 0L,
                    null,
                    null, null, 0L, null, null, 0L, 0,
                    false, 0, 0, null, textStyle, composer, 0x00000000, 0x00000000, 65534,
                )
                a_2.A(composer)
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
}
