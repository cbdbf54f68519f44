package se.tv4.tv4play.services.account

import se.tv4.tv4play.domain.model.account.User

sealed class AccountServiceEvent {
    data class AuthenticateSuccessfulEvent(val user: User) : AccountServiceEvent()

    object LogoutEvent : AccountServiceEvent()

    /** The session was ended by the backend, e.g. its refresh token was refused. */
    object ForcedLogoutEvent : AccountServiceEvent()
}
