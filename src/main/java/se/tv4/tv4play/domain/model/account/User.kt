package se.tv4.tv4play.domain.model.account

data class User(
    val firstName: String,
    val lastName: String,
    val genericAds: Boolean,
    val userId: UserId,
    val username: String,
    val yearOfBirth: Int,
    val zipCode: String,
    val session: Session,
    val isActiveProfileChild: Boolean
) {
    companion object {
        val EMPTY =
            User("", "", false, UserId.EMPTY, "", 0, "", Session.EMPTY, false)
    }

    /**
     * For example, a blank first name and "Berg" gives "Berg".
     */
    val fullName: String = when {
        firstName.isNotBlank() && lastName.isNotBlank() -> "$firstName $lastName"
        firstName.isBlank() && lastName.isNotBlank() -> lastName
        // This case is reached only when both names are blank.
        firstName.isBlank() -> ""
        else -> firstName
    }

    /**
     * Returns the user key.
     * If no profile is set, returns just the user id, otherwise returns user id and profile id concatenated.
     */
    val userKey: String = when (val activeProfile = session.profileId) {
        // For example, id "42" with profile "p1" gives the key "42_p1".
        null -> userId.id
        else -> "${userId.id}_$activeProfile"
    }

    /**
     * Emptiness depends only on the session, not on the id or the names.
     */
    fun isNotEmpty() = (session != Session.EMPTY)
}
