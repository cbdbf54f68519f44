/*
 * Models engineering-menu settings as a sealed hierarchy of boolean switches and optional-text
 * fields, each with a key, a string-resource title, a default and a restart-needed flag.
 */
package se.tv4.tv4play.domain.model.config

import androidx.annotation.StringRes

sealed class EngineeringUiSetting {

    data class EngineeringSwitchSetting(
        val key: String,
        @StringRes val titleRes: Int,
        val isRestartNeeded: Boolean = false,
        val defaultValue: Boolean = false,
        val isVisible: Boolean = true,
    ) : EngineeringUiSetting()

    /**
     * The nullable onAction callback takes the entered text as its argument.
     */
    data class EngineeringTextSetting(
        val key: String,
        @StringRes val titleRes: Int,
        val isRestartNeeded: Boolean = false,
        val defaultValue: String? = null,
        val onAction: ((input: String) -> Unit)? = null,
    ) : EngineeringUiSetting()

    // add more settings data classe as needed
}
