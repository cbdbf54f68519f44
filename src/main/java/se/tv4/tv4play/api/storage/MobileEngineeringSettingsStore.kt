/*
 * Mobile engineering switches kept as read-write boolean flags, plus a read-only list of switch
 * settings.
 */
package se.tv4.tv4play.api.storage

import se.tv4.tv4play.domain.model.config.EngineeringUiSetting.EngineeringSwitchSetting

interface MobileEngineeringSettingsStore {
    var isForceShowTerms: Boolean

    var isForceLogOutputEnabled: Boolean

    var isStatisticsDisabled: Boolean

    var isGraphQlCallLogNotifictionEnabled: Boolean

    val settings: List<EngineeringSwitchSetting>
}
