/*
 * Holds a named Koin qualifier and the Module from createModule(27), each exposed as a static JVM
 * field.
 */
package se.tv4.tv4play.di

import org.koin.core.module.Module
import org.koin.core.qualifier.StringQualifier
import org.koin.core.qualifier.named

import unnamed.createModule

object ImagingModule {
    @JvmField
    val imageLoadTimeoutQualifier: StringQualifier = named("image_load_timeout")

    @JvmField
    val imagingModule: Module = createModule(27)
}
