/*
 * A constraint block that stretches a reference across its parent's width and places it 24 dp
 * below the parent's top.
 */
package se.tv4.nordicplayer.ui

import androidx.compose.ui.unit.Dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.Dimension

internal object PortraitControlsBaseConstraints : Function1<ConstrainScope, Unit> {
    override operator fun invoke(receiver: ConstrainScope) {
        val parent = receiver.parent;
        receiver.start.linkTo(parent.start);
        receiver.end.linkTo(parent.end);
        receiver.top.linkTo(parent.top, Dp(24f));
        // fillToConstraints makes the width span exactly from the start link to the end link.
        receiver.width = Dimension.fillToConstraints;
        receiver.height = Dimension.wrapContent;
    }
}
