/*
 * Holds a named Koin qualifier and the Module from createModule(7), both as static JVM fields.
 */
package se.tv4.tv4play.di

import org.koin.core.module.Module
import org.koin.core.qualifier.StringQualifier
import org.koin.core.qualifier.named

import unnamed.createModule

object BusEventModule {
    /**
     * Matches only definitions declared under this exact name.
     */
    @JvmField
    val accountServiceBusEventQualifier: StringQualifier = named("accountServiceBusEvent")

    @JvmField
    val busEventModule: Module = createModule(7)
}
