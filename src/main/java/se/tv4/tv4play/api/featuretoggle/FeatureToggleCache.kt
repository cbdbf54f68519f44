package se.tv4.tv4play.api.featuretoggle

/**
 * The feature toggles of the current user, kept up to date by polling while the app is in the
 * foreground.
 */
interface FeatureToggleCache {
    /** Evaluates the toggles again for the current user. */
    fun updateContext()

    fun startPolling()

    fun stopPolling()
}
