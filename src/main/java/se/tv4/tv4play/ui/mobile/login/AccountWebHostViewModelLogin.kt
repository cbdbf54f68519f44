package se.tv4.tv4play.ui.mobile.login

/**
 * Must run in a coroutine. State goes to LOADING first, then SUCCESS or FAILURE.
 */
internal suspend fun AccountWebHostViewModel.performLogin(userName: String, password: String) {
    mutableLoginState.n(AccountWebHostViewModel.MobileLoginState.LOADING)

    val loggedIn = loginAction.login(userName, password, 3, 2000)

    if (loggedIn) {
        mutableLoginState.n(AccountWebHostViewModel.MobileLoginState.SUCCESS)
    } else {
        mutableLoginState.n(AccountWebHostViewModel.MobileLoginState.FAILURE)
    }
}
