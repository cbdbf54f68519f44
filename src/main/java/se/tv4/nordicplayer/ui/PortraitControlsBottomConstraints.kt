package se.tv4.nordicplayer.ui

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.Dimension

internal class PortraitControlsBottomConstraints(
    private val timestampRef: ConstrainedLayoutReference
) : Function1<ConstrainScope, Unit> {
    override operator fun invoke(receiver: ConstrainScope) {
        // Aligns with timestampRef's anchor rather than the parent, so this edge follows wherever
        // the timestamp is placed.
        receiver.top.linkTo(timestampRef.bottom);
        receiver.bottom.linkTo(receiver.parent.bottom);
        receiver.height = Dimension.fillToConstraints;
    }
}
