/*
 * Maps GraphQL user profile fragments into domain profiles and profile settings.
 */
package se.tv4.tv4play.api.clientgateway.impl.mappers

import se.tv4.tv4play.domain.model.account.UserProfile
import se.tv4.tv4play.domain.model.account.UserProfileSettings
import se.tv4.tv4play.gatewayapi.graphql.fragment.ProfileMutationResponse
import se.tv4.tv4play.gatewayapi.graphql.fragment.UserProfile as UserProfileClientGatewayDto

/**
 * Arguments are positional and must follow UserProfile's constructor order.
 */
fun UserProfileClientGatewayDto.toUserProfile() =
    UserProfile(
        id,
        name,
        yearOfBirth,
        avatarUrl,
        isChild
    )

/**
 * active is null when the response has no active profile; profiles keep the response order.
 */
fun ProfileMutationResponse.toUserProfileSettings() =
    UserProfileSettings(
        profiles = profiles.map { it.userProfile.toUserProfile() },
        active = activeProfile?.userProfile?.toUserProfile()
    )
