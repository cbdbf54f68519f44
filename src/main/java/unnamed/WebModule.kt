/*
 * Holds a single Koin module created by createModule(0) when WebModule is first accessed.
 */
package unnamed

import org.koin.core.module.Module

object WebModule {
    val module: Module = createModule(0)
}
