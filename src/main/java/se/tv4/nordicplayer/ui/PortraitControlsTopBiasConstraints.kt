package se.tv4.nordicplayer.ui

import androidx.compose.ui.unit.Dp
import androidx.constraintlayout.compose.ConstrainScope

internal class PortraitControlsTopBiasConstraints(
    private val topBias: Float
) : Function1<ConstrainScope, Unit> {
    override operator fun invoke(receiver: ConstrainScope) {
        val parent = receiver.parent;
        receiver.start.linkTo(parent.start);
        // topBias is used as a dp margin: 12f places this edge 12 dp from the parent anchor.
        receiver.top.linkTo(parent.top, Dp(topBias));
    }
}
