package se.tv4.tv4play.ui.mobile.player.config

import se.tv4.nordicplayer.player.cast.CastProviderImpl

/**
 * Single holder of the app's cast provider; castProvider is null where casting is unavailable
 * (TV devices, no Google Play services).
 */
class CastProviderHolder(val castProvider: CastProviderImpl?)
