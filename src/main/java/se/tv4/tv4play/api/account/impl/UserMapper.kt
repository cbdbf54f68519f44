package se.tv4.tv4play.api.account.impl

import se.tv4.tv4play.api.account.impl.dtos.UserDto
import se.tv4.tv4play.domain.model.account.Session
import se.tv4.tv4play.domain.model.account.User
import se.tv4.tv4play.domain.model.account.UserId

/**
 * Missing DTO fields become empty strings, false or 0, so the user id can be empty; isActiveProfileChild is
 * false (the first profile is not a child's).
 */
fun toUser(accessToken: String, refreshToken: String, sessionId: String?, userDto: UserDto): User = User(
    firstName = userDto.firstName ?: "",
    lastName = userDto.lastName ?: "",
    genericAds = userDto.genericAds ?: false,
    userId = UserId(userDto.userId ?: ""),
    username = userDto.username ?: "",
    yearOfBirth = userDto.yearOfBirth ?: 0,
    zipCode = userDto.zipCode ?: "",
    session = Session(accessToken, refreshToken, sessionId),
    isActiveProfileChild = false
)
