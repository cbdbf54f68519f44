package se.tv4.tv4play.services.ads

/** Reads the advertising settings again and keeps them in AdvertisingSettingsStore. */
interface PollAdvertisingSettingsAction {
    suspend operator fun invoke()
}
