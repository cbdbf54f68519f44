/*
 * Publishes the Koin Module from createKoinModule(20) as a static field.
 */
package se.tv4.tv4play.di

import modules.createKoinModule

import org.koin.core.module.Module

object TvHubModule {
    @JvmField
    val tvHubModule: Module = createKoinModule(20)
}
