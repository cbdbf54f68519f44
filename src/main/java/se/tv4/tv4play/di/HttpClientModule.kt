/*
 * Offers two Koin name qualifiers and the Module from createModule(26) as static fields; each
 * qualifier matches only definitions declared with that name.
 */
package se.tv4.tv4play.di

import org.koin.core.module.Module
import org.koin.core.qualifier.StringQualifier
import org.koin.core.qualifier.named

import unnamed.createModule

object HttpClientModule {
    @JvmField
    val httpClientQualifier: StringQualifier = named("httpClient")

    @JvmField
    val authenticatedHttpClientQualifier: StringQualifier = named("authenticatedHttpClient")

    @JvmField
    val httpClientModule: Module = createModule(26)
}
