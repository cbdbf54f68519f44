package se.tv4.tv4play.di

import modules.createKoinModule

import org.koin.core.module.Module
import org.koin.core.qualifier.StringQualifier
import org.koin.core.qualifier.a

object RenoModule {
    /**
     * The client and its trust manager have separate qualifiers. Each lookup must use the matching
     * one.
     */
    @JvmField
    val renoWebSocketClientQualifier: StringQualifier = a("renoWebSocketClient")

    @JvmField
    val renoWebSocketTrustManagerQualifier: StringQualifier = a("renoWebSocketTrustManager")

    @JvmField
    val renoModule: Module = createKoinModule(12)
}
