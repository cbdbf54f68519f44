/*
 * Publishes the Koin Module from createModule(14) as a static JVM field.
 */
package se.tv4.tv4play.di

import org.koin.core.module.Module

import unnamed.createModule

object ContinueWatchingModule {
    @JvmField
    val continueWatchingModule: Module = createModule(14)
}
