/*
 * Persists player settings in shared preferences through property delegates. Each public property
 * reads and writes one delegate, so every access goes straight to the preferences without caching.
 * The delegates are built from keys and defaults: typed ones for video quality and subtitle size,
 * and generic ones for strings, nullable longs and booleans.
 */
package se.tv4.tv4play.api.storage.impl.player

import android.content.SharedPreferences
import se.tv4.nordicplayer.state.SubtitleSize
import se.tv4.tv4play.api.storage.PlayerSettingsStore
import se.tv4.tv4play.api.storage.impl.properties.BooleanProperty
import se.tv4.tv4play.api.storage.impl.properties.NonNullStringProperty
import se.tv4.tv4play.api.storage.impl.properties.NullableLongProperty
import se.tv4.tv4play.api.storage.impl.properties.StringProperty
import se.tv4.tv4play.domain.model.config.VideoQualitySetting

internal class PlayerSettingsStoreImpl(prefs: SharedPreferences) : PlayerSettingsStore {

    /**
     * TV and mobile video quality use separate keys, so changing one leaves the other as it was.
     * Both start from VideoQualitySetting.defaultSetting().
     */
    private val videoQualityTvProperty = VideoQualityProperty(
        prefs,
        "se.tv4.tv4play.shared_preferences.video.playback.bigScreen_playback_quality",
        VideoQualitySetting.defaultSetting(),
    )

    private val videoQualityMobileProperty = VideoQualityProperty(
        prefs,
        "se.tv4.tv4play.shared_preferences.video.playback.quality",
        VideoQualitySetting.defaultSetting(),
    )

    private val subtitleLanguageProperty = NonNullStringProperty(
        prefs,
        "se.tv4.tv4play.shared_preferences.subtitleLanguage",
    )

    private val audioLanguageProperty = NonNullStringProperty(
        prefs,
        "se.tv4.tv4play.shared_preferences.audioLanguage",
    )

    /**
     * No key is passed here, because SubtitleSizeProperty fixes its own key internally.
     */
    private val subtitleSizeProperty = SubtitleSizeProperty(
        prefs,
    )

    /**
     * Built from prefs alone, unlike the keyed string properties above.
     */
    private val adImmunityRemainingAssetIdProperty = StringProperty(
        prefs,
    )

    private val adImmunityRemainingMsProperty = NullableLongProperty(
        prefs,
    )

    private val accessibilitySubtitlesEnabledProperty = BooleanProperty(
        prefs,
        "se.tv4.tv4play.shared_preferences.accessibility_subtitles",
        false,
    )

    private val kilkayaEnabledProperty = BooleanProperty(
        prefs,
        "se.tv4.tv4play.shared_preferences.kilkayaEnabled",
        false,
    )

    /**
     * Defaults to true, so the player reads as muted until a false value is saved.
     */
    private val volumeMutedProperty = BooleanProperty(
        prefs,
        "se.tv4.tv4play.shared_preferences.volumeMuted",
        true,
    )

    override var videoQualityTv: VideoQualitySetting by videoQualityTvProperty

    override var videoQualityMobile: VideoQualitySetting by videoQualityMobileProperty

    override var subtitleLanguage: String by subtitleLanguageProperty

    override var audioLanguage: String by audioLanguageProperty

    /**
     * Nullable, so null can be written and read back, unlike the non-null string and boolean
     * settings.
     */
    override var adImmunityRemainingMs: Long? by adImmunityRemainingMsProperty

    override var volumeMuted: Boolean by volumeMutedProperty

    /**
     * Kept in a separate delegate from the remaining milliseconds. Nothing in this class writes
     * the two together.
     */
    override var adImmunityRemainingAssetId: String? by adImmunityRemainingAssetIdProperty

    override var subtitleSize: SubtitleSize? by subtitleSizeProperty

    override var kilkayaEnabled: Boolean by kilkayaEnabledProperty
}
