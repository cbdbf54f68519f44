package se.tv4.tv4play.di.activities

import modules.createKoinModule

import org.koin.core.module.Module

object TvPlayerModule {
    /**
     * The module as the program's module list loads it; ModuleConfigurator(27) fills it.
     */
    @JvmField
    val module: Module = createKoinModule(27)
}
