package se.tv4.tv4play.di

import org.koin.core.module.Module
import org.koin.core.qualifier.StringQualifier
import org.koin.core.qualifier.a

import unnamed.createModule

object HttpClientModule {
    /**
     * There are two separate client bindings. Resolving without the right qualifier can return the
     * unauthenticated one.
     */
    @JvmField
    val httpClientQualifier: StringQualifier = a("httpClient")

    @JvmField
    val authenticatedHttpClientQualifier: StringQualifier = a("authenticatedHttpClient")

    @JvmField
    val httpClientModule: Module = createModule(26)
}
