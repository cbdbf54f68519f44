package se.tv4.nordicplayer.ui

// Empty callback used by the landscape preview.
object PreviewPlayerScreenLandscapeNoOp : () -> Unit {
    /**
     * As an object, one instance serves every caller; calling it does nothing.
     */
    override fun invoke() {
    }
}
