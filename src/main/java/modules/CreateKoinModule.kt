package modules

import app.di.definitions.ModuleConfigurator
import org.koin.core.module.Module
import org.koin.dsl.ModuleDeclaration
import org.koin.dsl.module

// Moved here from app.util.CommonUtils (an R8-merged file of Play services internals) under the name the modules
// import it by.
@Suppress("UNCHECKED_CAST")
fun createKoinModule(position: Int): Module = module(
    moduleDeclaration = ModuleConfigurator(position) as ModuleDeclaration
)
