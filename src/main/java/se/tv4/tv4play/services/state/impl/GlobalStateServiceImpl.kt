/*
 * Holds a player UI state that starts as Initial and is replaced, on each refreshState call, with
 * one stamped by the injected clock.
 */
package se.tv4.tv4play.services.state.impl

import se.tv4.tv4play.services.state.GlobalPlayerUiState
import se.tv4.tv4play.services.state.GlobalStateService

class GlobalStateServiceImpl(
    private val provideCurrentMillis: () -> Long
) : GlobalStateService {
    override var playerUiState = GlobalPlayerUiState.Initial
        private set

    override fun refreshState() {
        playerUiState = GlobalPlayerUiState(
            currentTimeMillis = provideCurrentMillis()
        )
    }
}
