package se.tv4.tv4play.di.activities

import modules.createKoinModule

import org.koin.core.module.Module

object StartupModule {
    /**
     * The module as the program's module list loads it; ModuleConfigurator(26) fills it.
     */
    @JvmField
    val module: Module = createKoinModule(26)
}
