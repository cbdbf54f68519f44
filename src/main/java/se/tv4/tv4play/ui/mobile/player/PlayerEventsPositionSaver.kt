package se.tv4.tv4play.ui.mobile.player

/**
 * Stores the remaining ad immunity under [key] (the asset id) through the player configuration
 * provider.
 */
internal suspend fun FullScreenPlayerFragment.savePosition(key: String, position: Long) {
    // Suspending call; collectLatest upstream may cancel it before the store completes.
    playerConfigurationProvider.updateAdImmunityRemaining(key, position)
}
