/*
 * Converts between the stored JsonUser and the domain User. toUser fills every missing field from
 * User.EMPTY, and toJsonUser copies each field back out, unwrapping UserId and flattening Session
 * into its three strings.
 */
package se.tv4.tv4play.api.storage.impl.user

import se.tv4.tv4play.domain.model.account.Session
import se.tv4.tv4play.domain.model.account.User
import se.tv4.tv4play.domain.model.account.UserId

internal fun toUser(json: JsonUser): User = User(
    firstName = json.firstName ?: User.EMPTY.firstName,
    lastName = json.lastName ?: User.EMPTY.lastName,
    genericAds = json.hasGenericAdsEnabled ?: User.EMPTY.genericAds,
    userId = json.userId?.let(::UserId) ?: User.EMPTY.userId,
    username = json.username ?: User.EMPTY.username,
    yearOfBirth = json.yearOfBirth ?: User.EMPTY.yearOfBirth,
    zipCode = json.zipCode ?: User.EMPTY.zipCode,
    // A session is only restored when both tokens are present
    session = if (json.accessToken != null && json.refreshToken != null) {
        // profileId passes through as is, even when null. If only one token is present, for
        // example accessToken set but refreshToken null, the whole session, profileId included,
        // falls back to User.EMPTY.session.
        Session(json.accessToken, json.refreshToken, json.profileId)
    } else {
        User.EMPTY.session
    },
    isActiveProfileChild = json.isActiveProfileChild ?: User.EMPTY.isActiveProfileChild,
)

/**
 * Writes each field as the User holds it, with no defaults applied.
 */
internal fun toJsonUser(user: User): JsonUser = JsonUser(
    firstName = user.firstName,
    lastName = user.lastName,
    hasGenericAdsEnabled = user.genericAds,
    userId = user.userId.id,
    username = user.username,
    yearOfBirth = user.yearOfBirth,
    zipCode = user.zipCode,
    accessToken = user.session.accessToken,
    refreshToken = user.session.refreshToken,
    profileId = user.session.profileId,
    isActiveProfileChild = user.isActiveProfileChild,
)
