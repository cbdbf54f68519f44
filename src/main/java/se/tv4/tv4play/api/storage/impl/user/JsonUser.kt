/*
 * Flat, all-nullable form of a User that Gson writes to and reads from JSON.
 */
package se.tv4.tv4play.api.storage.impl.user

import androidx.annotation.Keep

@Keep
internal class JsonUser(
    val firstName: String? = null,
    val lastName: String? = null,
    val hasGenericAdsEnabled: Boolean? = null,
    val userId: String? = null,
    val username: String? = null,
    val yearOfBirth: Int? = null,
    val zipCode: String? = null,
    val accessToken: String? = null,
    val refreshToken: String? = null,
    val profileId: String? = null,
    val isActiveProfileChild: Boolean? = null,
)
