package se.tv4.tv4play.services.account

interface LogoutAllAction {
    /**
     * Takes the page the logout is tracked with; failures of the server call still log out locally.
     */
    suspend fun logoutAll(pageName: String)
}
