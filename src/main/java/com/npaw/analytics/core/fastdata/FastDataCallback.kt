package com.npaw.analytics.core.fastdata

/**
 * Delivers a FastDataConfig; there is no failure method.
 */
internal interface FastDataCallback {
    fun onResponse(fastDataConfig: FastDataConfig)
}
