package se.tv4.tv4play.ui.mobile.main

import se.tv4.tv4play.api.storage.UserStore

/**
 * Holds an optional view plus started and loggedOut flags, all initially unset.
 */
class MainPresenter(internal val userStore: UserStore) : MainContract.MainPresenter {

    internal var view: MainContract.MainView? = null
    private var started = false
    private var loggedOut = false
}
