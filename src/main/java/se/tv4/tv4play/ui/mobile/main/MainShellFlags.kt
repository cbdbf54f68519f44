package se.tv4.tv4play.ui.mobile.main

import se.tv4.tv4play.domain.model.account.User

/**
 * Profiles are in use for a user whose session carries an active profile.
 */
internal val User.profilesEnabled: Boolean
    get() = session.profileId != null

/**
 * When set, [BottomNavigationActivity] leaves its launch intent's data unhandled in onCreate
 * (the intent was already handled by whoever started it).
 */
internal var skipIntentHandling: Boolean = false
