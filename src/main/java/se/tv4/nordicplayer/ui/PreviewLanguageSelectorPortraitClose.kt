package se.tv4.nordicplayer.ui

internal class PreviewLanguageSelectorPortraitClose : () -> Unit {
    companion object {
        /**
         * One shared instance, so every preview gets the same no-op close callback.
         */
        val instance = PreviewLanguageSelectorPortraitClose()
    }

    // The preview has nothing to do on this callback.
    override fun invoke() {
    }
}
