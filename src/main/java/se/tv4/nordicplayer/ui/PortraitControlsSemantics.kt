package se.tv4.nordicplayer.ui

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.constraintlayout.compose.Measurer
import androidx.constraintlayout.compose.ToolingUtilsKt

class PortraitControlsSemantics(
    private val `$it`: Measurer
) : Function1<SemanticsPropertyReceiver, Unit> {
    override operator fun invoke(receiver: SemanticsPropertyReceiver) {
        // Forwards the receiver and measurer to ToolingUtilsKt.a; no other property is set.
        ToolingUtilsKt.a(receiver, `$it`);
    }
}
