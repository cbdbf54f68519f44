package se.tv4.tv4play.domain.model.account

/**
 * Whether child profiles are turned on, held as a single flag.
 */
data class ChildProfilesConfiguration(val isEnabled: Boolean)
