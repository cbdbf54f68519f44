/*
 * Receives a FastDataConfig through a single callback method.
 */
package com.npaw.analytics.core.fastdata

interface FastDataCallback {
    fun onResponse(fastDataConfig: FastDataConfig)
}
