// Stand-in for the NPAW plugin SDK (not served by any registry here): only the members this app calls.
package com.npaw.analytics.core.util

object NPAWUtil {
    /**
     * "Class.method" of the frame [index] levels above the caller (1 = the caller itself); null for
     * -1 or a frame beyond the stack.
     */
    @JvmStatic
    fun getTriggeredEventTrace(index: Int): String? {
        if (index < 0) return null
        // 0 is Thread.getStackTrace and 1 is this method.
        val frame = Thread.currentThread().stackTrace.getOrNull(index + 1) ?: return null
        return "${frame.className.substringAfterLast('.')}.${frame.methodName}"
    }
}
