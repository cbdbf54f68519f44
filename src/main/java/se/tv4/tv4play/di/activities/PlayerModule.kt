package se.tv4.tv4play.di.activities

import modules.createKoinModule

import org.koin.core.module.Module

object PlayerModule {
    /**
     * The module as the program's module list loads it; ModuleConfigurator(25) fills it.
     */
    @JvmField
    val module: Module = createKoinModule(25)
}
