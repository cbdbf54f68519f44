package se.tv4.tv4play.services.account

interface LogoutAction {
    /**
     * Ends the session; [pageName] is the page the logout event is tracked with.
     */
    suspend fun logout(pageName: String)
}
