// Stand-in for the NPAW plugin SDK (not served by any registry here): only the members this app calls.
package com.npaw.analytics.core.params

import android.content.Context
import com.npaw.analytics.core.data.persistance.CoreSharedPreferencesManager
import com.npaw.analytics.core.options.AnalyticsOptions

/** The params core provides from the analytics options, the app context and its stored preferences. */
class CoreParams(
    val analyticsOptions: AnalyticsOptions,
    val context: Context,
    val preferences: CoreSharedPreferencesManager,
)
