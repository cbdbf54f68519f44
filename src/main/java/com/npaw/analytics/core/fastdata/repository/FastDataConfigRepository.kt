/*
 * Declares how the analytics core looks up its current fast-data configuration, which may be
 * absent.
 */
package com.npaw.analytics.core.fastdata.repository

import com.npaw.analytics.core.fastdata.FastDataConfig

internal interface FastDataConfigRepository {
    fun getFastDataConfig(): FastDataConfig?
}
