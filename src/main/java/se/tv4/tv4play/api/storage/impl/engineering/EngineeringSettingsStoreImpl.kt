/*
 * Backs the engineering settings with the given SharedPreferences and splits them into a mobile
 * group and a shared group. Each group is an anonymous object whose vars delegate to property
 * objects bound to fixed or resource-derived keys. The mobile group also publishes a list of
 * switch descriptors that reuse several of those keys, so toggling a switch and setting the
 * matching var change one stored value. Device settings are read straight from prefs on each call,
 * and the init block touches the TV-side keys looked up through Resources.
 */
package se.tv4.tv4play.api.storage.impl.engineering

import android.content.SharedPreferences
import android.content.res.Resources
import androidx.compose.runtime.internal.StabilityInferred
import fi.welnevik.R
import se.tv4.tv4play.api.storage.EngineeringSettingsStore
import se.tv4.tv4play.api.storage.MobileEngineeringSettingsStore
import se.tv4.tv4play.api.storage.SharedEngineeringSettingsStore
import se.tv4.tv4play.api.storage.impl.player.VideoQualityProperty
import se.tv4.tv4play.api.storage.impl.properties.BooleanProperty
import se.tv4.tv4play.domain.model.config.EngineeringUiSetting.EngineeringSwitchSetting
import se.tv4.tv4play.domain.model.config.VideoQualitySetting

@StabilityInferred(parameters = 0)
internal class EngineeringSettingsStoreImpl(
    private val prefs: SharedPreferences,
    private val res: Resources,
) : EngineeringSettingsStore {
    override val mobile: MobileEngineeringSettingsStore =
        object : MobileEngineeringSettingsStore {
            private val debugForcedTermsProperty =
                BooleanProperty(prefs, DEBUG_FORCED_TERMS, false)
            override var isForceShowTerms by debugForcedTermsProperty

            private val debugForceLogOutputProperty =
                BooleanProperty(prefs, DEBUG_FORCE_LOG_OUTPUT, false)
            override var isForceLogOutputEnabled by debugForceLogOutputProperty

            private val debugStatisticsDisabledProperty =
                BooleanProperty(prefs, DEBUG_STATISTICS_DISABLED, false)
            override var isStatisticsDisabled by debugStatisticsDisabledProperty
            // This literal equals GRAPH_CALL_LOG_NOTIFICATION_ENABLED, so the hidden switch in
            // settings and this var share one stored value. Changing one string without the other
            // would split them into two entries.
            private val graphCallLogNotificationEnabledProperty = BooleanProperty(prefs, "enable_graph_call_log_notification", false)
            override var isGraphQlCallLogNotifictionEnabled by graphCallLogNotificationEnabledProperty

            // Each descriptor names a prefs key and a title resource, and entries that omit
            // defaultValue or isVisible take the defaults of EngineeringSwitchSetting. The first
            // entry's default of true matches productionPlayerProperty, so the switch and
            // isProductionPlayer agree before anything is stored. FAKE_SERVICE_MESSAGE and the
            // force-pulse key are switched here but read through the shared group, and
            // PLAYER_VOTING has no var in this class.
            override val settings: List<EngineeringSwitchSetting> =
                listOf(
                    EngineeringSwitchSetting(
                        key = displayBetaStream,
                        titleRes = R.string.settings_debug_is_production_player,
                        defaultValue = true,
                        isVisible = true,
                    ),
                    EngineeringSwitchSetting(
                        key = DEBUG_FORCED_TERMS,
                        titleRes = R.string.settings_debug_forced_terms,
                    ),
                    EngineeringSwitchSetting(
                        key = DEBUG_FORCE_LOG_OUTPUT,
                        titleRes = R.string.settings_debug_force_log_output,
                        defaultValue = false,
                    ),
                    EngineeringSwitchSetting(
                        key = FAKE_SERVICE_MESSAGE,
                        titleRes = R.string.settings_debug_fake_service_message,
                    ),
                    EngineeringSwitchSetting(
                        key = DEBUG_STATISTICS_DISABLED,
                        titleRes = R.string.settings_debug_do_not_send_statistics,
                    ),
                    EngineeringSwitchSetting(
                        key = PLAYER_VOTING,
                        titleRes = R.string.settings_debug_enable_player_voting,
                    ),
                    EngineeringSwitchSetting(
                        key = GRAPH_CALL_LOG_NOTIFICATION_ENABLED,
                        titleRes = R.string.settings_debug_enable_graph_call_log_notification,
                        defaultValue = false,
                        isVisible = false,
                    ),
                    EngineeringSwitchSetting(
                        key = res.getString(R.string.key_bs_force_pulse),
                        titleRes = R.string.settings_debug_force_pulse_ads,
                        defaultValue = false,
                        isVisible = false,
                    ),
                )
        }

    /**
     * These property objects are built and not kept, so only what their constructors do with prefs
     * and these resource-derived keys takes effect here.
     */
    init {
        // TV engineering settings
        BooleanProperty(prefs, res.getString(R.string.key_bs_tunneling_enabled), false)
        BooleanProperty(prefs, res.getString(R.string.key_bs_prefer_software_encoders), false)
        BooleanProperty(prefs, res.getString(R.string.key_bs_enable_player_voting_debug_view), false)
        VideoQualityProperty(prefs, res.getString(R.string.key_bs_video_quality), VideoQualitySetting.defaultSetting())
    }

    /**
     * Reads FORCE_MOCK directly on every call instead of through a delegate, so an absent key
     * yields forceMock = false. No setter for this key exists in this class.
     */
    override fun getDeviceSettings(): EngineeringSettingsStore.DeviceSettings =
        EngineeringSettingsStore.DeviceSettings(forceMock = prefs.getBoolean(FORCE_MOCK, false))

    /**
     * Its force-pulse property uses the same resource key as the last descriptor in the mobile
     * settings list, so that hidden switch drives isForcePulse.
     */
    override val shared =
        object : SharedEngineeringSettingsStore {
            private val showFakeServiceMessageProperty =
                BooleanProperty(prefs, FAKE_SERVICE_MESSAGE, false)

            private val productionPlayerProperty =
                BooleanProperty(prefs, displayBetaStream, true)

            private val forcePulseProperty =
                BooleanProperty(prefs, res.getString(R.string.key_bs_force_pulse), false)

            override var isShowFakeServiceMessage by showFakeServiceMessageProperty

            override var isProductionPlayer by productionPlayerProperty

            override var isForcePulse by forcePulseProperty

        }

    /**
     * These are plain prefs keys shared by the vars and the switch descriptors. Renaming one
     * leaves values already stored under the old key, where nothing here reads them.
     */
    private companion object {
        const val FAKE_SERVICE_MESSAGE = "fake_service_messages"
        const val DEBUG_STATISTICS_DISABLED = "debug_statistics_disabled"
        const val DEBUG_FORCED_TERMS = "debug_forced_terms"
        const val DEBUG_FORCE_LOG_OUTPUT = "debug_force_log_output"
        const val PLAYER_VOTING = "enable_player_voting"
        const val GRAPH_CALL_LOG_NOTIFICATION_ENABLED = "enable_graph_call_log_notification"
        /**
         * Both the first switch descriptor and productionPlayerProperty use this key, each with
         * true as its default.
         */
        const val displayBetaStream = "is_production_player"
        const val FORCE_MOCK = "force_mock"
    }
}
