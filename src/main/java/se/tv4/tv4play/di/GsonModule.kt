/*
 * Provides a named Koin qualifier and the Module from createModule(24), both as static JVM fields.
 */
package se.tv4.tv4play.di

import org.koin.core.module.Module
import org.koin.core.qualifier.StringQualifier
import org.koin.core.qualifier.named

import unnamed.createModule

object GsonModule {
    @JvmField
    val lowerCaseGsonQualifier: StringQualifier = named("lowerCaseGson")

    @JvmField
    val gsonModule: Module = createModule(24)
}
