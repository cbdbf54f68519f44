package se.tv4.tv4play.di.consent

import modules.createKoinModule

import org.koin.core.module.Module

object ConsentModule {
    /**
     * The module as the program's module list loads it; ModuleConfigurator(28) fills it.
     */
    @JvmField
    val module: Module = createKoinModule(28)
}
