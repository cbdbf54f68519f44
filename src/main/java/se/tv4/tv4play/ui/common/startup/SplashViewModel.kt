/*
 * Runs the splash screen's startup as a small state machine: one SplashUiState records which
 * startup steps (security provider, consent manager init, terms, remote config, minimum time,
 * timeout) have succeeded or failed. Every change goes through updateState, which derives a
 * NextUiAction from the new state and publishes it on nextUiAction only when it differs from the
 * last one. The security-provider callbacks record that step and then start the remote config
 * load. onAcceptTermsResult records the terms step, and two timer coroutines set the time flags.
 * The first time OPEN_APP is reached, the post-splash job launcher runs.
 */
package se.tv4.tv4play.ui.common.startup

import androidx.annotation.VisibleForTesting
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import se.tv4.tv4play.api.remoteconfig.RemoteConfigCache
import se.tv4.tv4play.services.consent.OneTrustConsentManager
import se.tv4.tv4play.services.remoteconfig.LoadRemoteConfigAction
import se.tv4.tv4play.ui.common.startup.SplashViewModel.SplashUiState.NextUiAction
import timber.log.Timber

class SplashViewModel(
        private val remoteConfigAction: LoadRemoteConfigAction,
        private val remoteConfigCache: RemoteConfigCache,
        private val otcManager: OneTrustConsentManager,
        private val ioScope: CoroutineScope,
        private val providePostSplashJobLauncher: () -> Runnable
) : ViewModel() {
    /**
     * Each update copies this value and writes it back, so writers must not interleave. The timer
     * coroutines switch to viewModelScope's context before writing for that reason.
     */
    var uiState: SplashUiState = SplashUiState.NOT_READY_STATE
        private set
    val nextUiAction: LiveData<NextUiAction>
        get() = _nextUiAction
    /**
     * Holds no value until the first updateState, so the first computed action is always
     * published.
     */
    private val _nextUiAction: MutableLiveData<NextUiAction> = MutableLiveData()

    override fun onCleared() {
        // Counterpart to the result callback registered with otcManager in init.
        otcManager.clearInitResultCallback()
    }

    init {
        // With every flag false, the when in updateState falls through to
        // UPDATE_SECURITY_PROVIDER, so that is the first action published.
        updateState(uiState)
        otcManager.initialize(object : OneTrustConsentManager.InitResultCallback {
            override fun onResult(success: Boolean) {
                // A failed init sets the error flag, which lets the third OPEN_APP branch proceed
                // without resolving terms. When no banner is needed, terms count as accepted and
                // the prompt is skipped.
                updateState(uiState.copy(
                        isOtcInitialized = success,
                        isOtcInitializedError = !success,
                        isTermsAccepted = !otcManager.shouldShowBanner()
                ))
            }
        })

        // Sets hasMinTimePassed once MIN_TIME_ON_SPLASH_MILLIS has elapsed.
        ioScope.launch {
            // Counts down in whole seconds. With 2000 the loop delays twice, and a value that is
            // not a multiple of 1000 rounds up to the next full second.
            var millis = MIN_TIME_ON_SPLASH_MILLIS
            while (millis > 0) {
                delay(1000)
                millis -= 1000
            }
            // viewModelScope runs on the main dispatcher, which setting LiveData's value requires.
            withContext(viewModelScope.coroutineContext) {
                updateState(uiState.copy(hasMinTimePassed = true))
            }
        }

        // Timeout so that the splash screen is not shown forever.
        ioScope.launch {
            var millis = MAX_WAIT_ON_SPLASH_MILLIS
            while (millis > 0) {
                delay(1000)
                millis -= 1000
            }
            withContext(viewModelScope.coroutineContext) {
                // Once set, this flag makes the first when branch win whatever the other flags
                // hold.
                updateState(uiState.copy(hasTimeoutPassed = true))
                Timber.w(Exception("Splash screen timed out after ${MAX_WAIT_ON_SPLASH_MILLIS}ms"), "Splash timed out")
            }
        }
    }

    /**
     * The security provider is in place; the remote config is loaded next.
     */
    fun onSecurityProviderInstalled() {
        updateState(uiState.copy(isSecurityProviderUpdated = true))
        // Success and failure both lead to the config load, so the security step never blocks it.
        startLoadRemoteConfig()
    }

    /**
     * Startup goes on without an updated security provider; the remote config is loaded next.
     */
    fun onSecurityProviderInstallFailed() {
        updateState(uiState.copy(isSecurityProviderError = true))
        startLoadRemoteConfig()
    }

    /**
     * The terms prompt has closed. Terms count as accepted once OneTrust no longer asks for the
     * banner; a prompt closed without an answer resolves them as an error, so the splash moves on
     * either way.
     */
    fun onAcceptTermsResult() {
        val isAccepted = !otcManager.shouldShowBanner()
        updateState(uiState.copy(isTermsAccepted = isAccepted, isTermsAcceptedError = !isAccepted))
    }

    private fun startLoadRemoteConfig() {
        viewModelScope.launch {
            val configLoading = async { remoteConfigAction.invoke() }
            withContext(viewModelScope.coroutineContext) {
                // True resolves the config step as loaded and false resolves it as an error;
                // either way isConfigResolved becomes true.
                val isLoaded = configLoading.await()
                if (isLoaded) {
                    updateState(uiState.copy(isConfigLoaded = true))
                } else {
                    updateState(uiState.copy(isConfigLoadedError = true))
                }
            }
        }
    }

    private fun updateState(newState: SplashUiState) {
        uiState = newState
        Timber.d("New splash screen state $newState")

        // Branch order matters. For example, security updated, consent init failed, config loaded,
        // minimum time passed and terms unresolved fails the second branch but matches the third,
        // giving OPEN_APP.
        val nextUiAction = when {
            (newState.hasTimeoutPassed) -> NextUiAction.OPEN_APP // Timeout allows moving forward with partial initialization.

            (newState.isSecurityProviderResolved && newState.isTermsResolved && newState.isConfigResolved && newState.hasMinTimePassed) -> NextUiAction.OPEN_APP // All is well.

            (newState.isSecurityProviderResolved && newState.isOtcInitializedError && newState.isConfigResolved && newState.hasMinTimePassed) -> NextUiAction.OPEN_APP // OneTrust failed to initialize.

            // Placed before the terms branch, so PROMPT_ACCEPT_TERMS only appears once the
            // security provider is resolved.
            !newState.isSecurityProviderUpdated && !newState.isSecurityProviderError -> NextUiAction.UPDATE_SECURITY_PROVIDER

            (newState.isOtcInitialized && !newState.isTermsAccepted && !newState.isTermsAcceptedError) -> NextUiAction.PROMPT_ACCEPT_TERMS

            else -> NextUiAction.WAIT
        }
        if (_nextUiAction.value != nextUiAction) {
            // Launches if nextUiAction is set to OPEN_APP, but not if the _nextUiAction has already become OPEN_APP,
            // so that the providePostSplashJobLauncher only runs once.
            when (nextUiAction) {
                NextUiAction.OPEN_APP -> {
                    // isAllSucceeded ignores the time flags, so reaching OPEN_APP by resolution
                    // with any step in error, or by timeout, logs this warning.
                    if (!newState.isAllSucceeded) {
                        Timber.w(Exception("Uncompleted splash screen state $newState"), "Splash screen finished with unresolved issues")
                    }
                    providePostSplashJobLauncher.invoke().run()
                }
                else -> {

                }
            }

            Timber.d("Next splash screen ui action $nextUiAction")
            // Set after the launcher has run, so observers see OPEN_APP only after the post-splash
            // job has started.
            _nextUiAction.value = nextUiAction
        }
    }

    companion object {
        /**
         * Two seconds minimum and twenty seconds maximum on the splash.
         */
        @VisibleForTesting
        const val MIN_TIME_ON_SPLASH_MILLIS: Long = 2000

        @VisibleForTesting
        const val MAX_WAIT_ON_SPLASH_MILLIS: Long = 20000
    }

    data class SplashUiState(
            val isOtcInitialized: Boolean,
            val isOtcInitializedError: Boolean,
            val isSecurityProviderUpdated: Boolean,
            val isSecurityProviderError: Boolean,
            val isTermsAccepted: Boolean,
            val isTermsAcceptedError: Boolean,
            val isConfigLoaded: Boolean,
            val isConfigLoadedError: Boolean,
            val hasMinTimePassed: Boolean,
            val hasTimeoutPassed: Boolean
    ) {
        /**
         * Computed in the constructor, and copy calls the constructor, so these stay in step with
         * each copied state.
         */
        val isSecurityProviderResolved: Boolean = isSecurityProviderUpdated || isSecurityProviderError
        val isTermsResolved: Boolean = isTermsAccepted || isTermsAcceptedError
        val isConfigResolved: Boolean = isConfigLoaded || isConfigLoadedError
        val isAllSucceeded: Boolean = isOtcInitialized && isSecurityProviderUpdated && isTermsAccepted && isConfigLoaded

        companion object {
            /**
             * All ten flags false: nothing started, succeeded or failed.
             */
            val NOT_READY_STATE = SplashUiState(false, false, false, false, false, false, false, false, false, false)
        }

        enum class NextUiAction {
            UPDATE_SECURITY_PROVIDER,
            PROMPT_ACCEPT_TERMS,
            OPEN_APP,
            WAIT
        }
    }
}
