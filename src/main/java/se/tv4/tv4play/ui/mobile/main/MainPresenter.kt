package se.tv4.tv4play.ui.mobile.main

import se.tv4.tv4play.api.storage.UserStore

/**
 * Holds an optional view plus started and loggedOut flags, all initially unset.
 */
class MainPresenter(internal val userStore: UserStore) : MainContract.MainPresenter {

    internal var view: MainContract.MainView? = null
    private var started = false
    private var loggedOut = false

    /** Set while a back press should leave the app from any destination; the view resets it. */
    internal var finishOnBack = false

    /** Set when the view finished with finishAndRemoveTask; read again when it is destroyed. */
    internal var exitAndRemoveTask = false

    fun bindView(view: MainContract.MainView) {
        this.view = view
    }

    fun start() {
        started = true
    }

    fun onPause() {
        started = false
    }
}
