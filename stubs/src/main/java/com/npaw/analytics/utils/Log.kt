// Stand-in for the NPAW plugin SDK (not served by any registry here): only the members this app calls.
package com.npaw.analytics.utils

import com.npaw.shared.extensions.Log
import com.npaw.shared.extensions.Logger

private val analyticsLogger = Logger("NpawAnalytics")

val Log.analytics: Logger
    get() = analyticsLogger
