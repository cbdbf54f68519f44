package se.tv4.tv4play.domain.model.account

import java.util.Calendar

data class UserProfile(
    val id: String,
    val name: String,
    val yearOfBirth: Int?,
    val avatarUrl: String,
    val isChild: Boolean
) {
    companion object {
        /**
         * Returns the 2 first characters of the profile name, which are used to construct avatar initials.
         */
        fun initialsOf(profileName: String?) = profileName?.take(2)?.uppercase() ?: ""

        /**
         * Validates if a birth year is valid by age limit and input format, returns the validation type alongside
         * the parsed year, or 0 if the year is not valid.
         */
        fun validateBirthYear(
            yearOfBirth: String?,
            provideUtcNow: () -> Any?
        ): Pair<ValidationBirthDayType, Int> {
            // Null or non-numeric input such as "19a0" fails before any range check.
            return if (yearOfBirth == null || yearOfBirth.toIntOrNull() == null) {
                ValidationBirthDayType.INVALID_FORMAT to 0
            } else {
                val year = yearOfBirth.toInt()
                // Years before 1900 are reported as bad format, not as a separate error.
                if (year < 1900) {
                    ValidationBirthDayType.INVALID_FORMAT to 0
                } else {
                    // The minimum age is 13, compared by calendar year only; the month and day are
                    // ignored.
                    val latestYearAllowed = (provideUtcNow() as Calendar).get(Calendar.YEAR) - 13
                    if (year > latestYearAllowed) {
                        ValidationBirthDayType.TOO_YOUNG to 0
                    } else {
                        ValidationBirthDayType.VALID to year
                    }
                }
            }
        }
    }

    val initials: String = initialsOf(name)

    /**
     * Returns whether the profile is a custom profile, i.e. not the default profile.
     */
    val isCustom: Boolean = id != "default"

    enum class ValidationBirthDayType {
        VALID, TOO_YOUNG, INVALID_FORMAT
    }
}
