/*
 * Logs in through loginAction: publishes LOADING before the call, then SUCCESS or FAILURE to
 * mutableLoginState from its Boolean result.
 */
package se.tv4.tv4play.ui.mobile.login

internal suspend fun AccountWebHostViewModel.performLogin(userName: String, password: String) {
    mutableLoginState.value = AccountWebHostViewModel.MobileLoginState.LOADING

    val loggedIn = loginAction.loginFromToken(userName, password, 3, 2000)

    if (loggedIn) {
        mutableLoginState.value = AccountWebHostViewModel.MobileLoginState.SUCCESS
    } else {
        mutableLoginState.value = AccountWebHostViewModel.MobileLoginState.FAILURE
    }
}
