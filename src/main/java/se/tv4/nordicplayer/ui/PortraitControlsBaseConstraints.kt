package se.tv4.nordicplayer.ui

import androidx.compose.ui.unit.Dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.Dimension

/**
 * Stateless, so this single object is shared by every layout using it.
 */
internal object PortraitControlsBaseConstraints : Function1<ConstrainScope, Unit> {
    override operator fun invoke(receiver: ConstrainScope) {
        val parent = receiver.parent;
        receiver.d.linkTo(parent.b);
        receiver.f.linkTo(parent.d);
        // 24 dp margin from the parent anchor.
        receiver.e.linkTo(parent.c, Dp(24f));
        receiver.b(Dimension.Companion.a());
        receiver.a(Dimension.Companion.b());
    }
}
