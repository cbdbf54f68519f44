// Stand-in for the NPAW plugin SDK (not served by any registry here): only the members this app calls.
package com.npaw.analytics.core.util

import org.json.JSONObject

object StringUtil {
    /** The map as JSON object text, e.g. {"code":"[VIEW_CODE]"}. */
    @JvmStatic
    fun toString(params: Map<String, String>): String = JSONObject(params).toString()
}
