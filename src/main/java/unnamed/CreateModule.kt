package unnamed

import org.koin.core.module.Module
import org.koin.dsl.ModuleDeclaration
import org.koin.dsl.module

// Moved here from ComposeRuntimeHelpers, an R8-merged file of Compose internals, so that the modules that import
// unnamed.createModule get it without those.
@Suppress("UNCHECKED_CAST")
fun createModule(index: Int): Module = module(moduleDeclaration = ModuleBlock(index) as ModuleDeclaration)
