/*
 * Exposes two Koin name qualifiers and the Module from createKoinModule(12) as static fields; a
 * qualified lookup resolves only a definition declared under that exact name.
 */
package se.tv4.tv4play.di

import modules.createKoinModule

import org.koin.core.module.Module
import org.koin.core.qualifier.StringQualifier
import org.koin.core.qualifier.named

object RenoModule {
    @JvmField
    val renoWebSocketClientQualifier: StringQualifier = named("renoWebSocketClient")

    @JvmField
    val renoWebSocketTrustManagerQualifier: StringQualifier = named("renoWebSocketTrustManager")

    @JvmField
    val renoModule: Module = createKoinModule(12)
}
