/*
 * Holds a named Koin qualifier and the Module returned by createKoinModule(0), both as static JVM
 * fields.
 */
package se.tv4.tv4play.di

import modules.createKoinModule

import org.koin.core.module.Module
import org.koin.core.qualifier.StringQualifier
import org.koin.core.qualifier.named

object MainModule {
    @JvmField
    val appVersionQualifier: StringQualifier = named("appVersion")

    @JvmField
    val mainModule: Module = createKoinModule(0)
}
