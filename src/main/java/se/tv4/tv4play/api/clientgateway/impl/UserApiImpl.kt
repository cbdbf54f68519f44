/*
 * Implements UserApi on top of an injected ApolloClient, covering profile create, read, update and
 * delete, avatar URL lookup and the active package. Each method follows the same path: build a
 * GraphQL query or mutation, usually attach the "feature-toggle-include-child-profiles" header,
 * execute it, convert any ApolloException thrown during execution, then unwrap the response data
 * and map it to a domain model. A required field that comes back null becomes a RemoteApiException
 * with a message naming the call. The class keeps no state besides the client, so calls are
 * independent and can be made in any order.
 */
package se.tv4.tv4play.api.clientgateway.impl

import com.apollographql.apollo3.ApolloClient
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.exception.ApolloException
import se.tv4.tv4play.api.clientgateway.UserApi
import se.tv4.tv4play.api.clientgateway.impl.mappers.toUserProfile
import se.tv4.tv4play.api.clientgateway.impl.mappers.toUserProfileSettings
import se.tv4.tv4play.api.util.RemoteApiException
import se.tv4.tv4play.api.util.toRemoteApiException
import se.tv4.tv4play.api.util.unwrapData
import se.tv4.tv4play.domain.model.account.UserPackage
import se.tv4.tv4play.domain.model.account.UserProfileSettings
import se.tv4.tv4play.gatewayapi.graphql.AddUserProfileMutation
import se.tv4.tv4play.gatewayapi.graphql.RemoveUserProfileMutation
import se.tv4.tv4play.gatewayapi.graphql.UpdateUserProfileMutation
import se.tv4.tv4play.gatewayapi.graphql.UserAvatarUrlsQuery
import se.tv4.tv4play.gatewayapi.graphql.UserPackageQuery
import se.tv4.tv4play.gatewayapi.graphql.UserProfilesQuery
import se.tv4.tv4play.gatewayapi.graphql.type.AddProfileMutationInput
import se.tv4.tv4play.gatewayapi.graphql.type.UpdateProfileMutationInput

internal class UserApiImpl(private val apolloClient: ApolloClient) : UserApi {

    override suspend fun addProfile(
        name: String,
        yearOfBirth: Int?,
        avatarUrl: String,
        kidsProfile: Boolean
    ): UserProfileSettings {
        // The try is an expression whose value is the executed response, and the mapping chain
        // below runs on that value outside the try. Errors from unwrapData or the mappers
        // therefore pass through untouched, and only ApolloException is converted.
        return try {
            apolloClient
                .mutation(
                    AddUserProfileMutation(
                        AddProfileMutationInput(
                            avatarUrl = avatarUrl,
                            isChild = Optional.Present(kidsProfile),
                            name = name,
                            // Year of birth is only sent for non-kids profiles
                            yearOfBirth = if (yearOfBirth != null && !kidsProfile) {
                                // Example: yearOfBirth 1990 with kidsProfile false sends
                                // Present(1990), while kidsProfile true sends Absent even if 1990
                                // was supplied.
                                Optional.Present(yearOfBirth)
                            } else {
                                // Absent leaves the field out of the input entirely instead of
                                // sending an explicit null.
                                Optional.Absent
                            }
                        )
                    )
                )
                .addHttpHeader(
                    "feature-toggle-include-child-profiles", "true"
                ).execute()
        } catch (e: ApolloException) {
            // The exception is passed through toRemoteApiException, so Apollo's exception type
            // does not reach callers of this method.
            throw e.toRemoteApiException()
        }
            .unwrapData()
            .addProfile
            ?.profileMutationResponse
            ?.toUserProfileSettings()
            ?: throw RemoteApiException("Empty add profile response")
    }

    /**
     * The return type is inferred from the avatars field, and a null avatars field is reported as
     * an error rather than returned as an empty result.
     */
    override suspend fun fetchProfileAvatarUrls() =
        try {
            apolloClient.query(UserAvatarUrlsQuery())
                .addHttpHeader(
                    "feature-toggle-include-child-profiles", "true"
                ).execute()
        } catch (e: ApolloException) {
            throw e.toRemoteApiException()
        }
            .unwrapData().avatars
            ?: throw RemoteApiException("Empty avatar urls response")

    /**
     * Builds the settings from the user's profile list plus the active profile taken from the same
     * response.
     */
    override suspend fun fetchProfileSettings(): UserProfileSettings {
        return try {
            apolloClient.query(UserProfilesQuery())
                .addHttpHeader(
                    "feature-toggle-include-child-profiles", "true"
                ).execute()
        } catch (e: ApolloException) {
            throw e.toRemoteApiException()
        }
            .unwrapData()
            .user.let { user ->
                UserProfileSettings(
                    profiles = user.profiles?.map {
                        // A missing profile list fails the whole call, but a missing active
                        // profile only leaves active as null.
                        it.userProfile.toUserProfile()
                    } ?: throw RemoteApiException("Empty profiles response"),
                    active = user.activeProfile?.userProfile?.toUserProfile()
                )
            }
    }

    /**
     * Mirrors addProfile but adds the profile id, and the result is the full profile settings
     * returned by the mutation.
     */
    override suspend fun updateProfile(
        id: String,
        name: String,
        yearOfBirth: Int?,
        avatarUrl: String,
        kidsProfile: Boolean
    ): UserProfileSettings {
        return try {
            apolloClient
                .mutation(
                    UpdateUserProfileMutation(
                        UpdateProfileMutationInput(
                            avatarUrl = avatarUrl,
                            id = id,
                            isChild = Optional.Present(kidsProfile),
                            name = name,
                            // Year of birth is only sent for non-kids profiles
                            yearOfBirth = if (yearOfBirth != null && !kidsProfile) {
                                // The same rule as in addProfile applies here: a null year, or any
                                // year on a kids profile, leaves the field Absent.
                                Optional.Present(yearOfBirth)
                            } else {
                                Optional.Absent
                            }
                        )
                    )
                )
                .addHttpHeader(
                    "feature-toggle-include-child-profiles", "true"
                ).execute()
        } catch (e: ApolloException) {
            throw e.toRemoteApiException()
        }
            .unwrapData()
            .updateProfile
            ?.profileMutationResponse
            ?.toUserProfileSettings()
            ?: throw RemoteApiException("Empty update profile response")
    }

    /**
     * Only the id is sent, and the response carries the profile settings that remain after the
     * removal.
     */
    override suspend fun removeProfile(profileId: String): UserProfileSettings {
        return try {
            apolloClient
                .mutation(RemoveUserProfileMutation(profileId))
                .addHttpHeader(
                    "feature-toggle-include-child-profiles", "true"
                ).execute()
        } catch (e: ApolloException) {
            throw e.toRemoteApiException()
        }
            .unwrapData()
            .removeProfile
            ?.profileMutationResponse
            ?.toUserProfileSettings()
            ?: throw RemoteApiException("Empty remove profile response")
    }

    /**
     * This is the only request here sent without the child-profiles header. The call fails only if
     * execution or unwrapData fails, because the chain has no null check of its own.
     */
    override suspend fun fetchPackage(): UserPackage {
        return try {
            apolloClient.query(UserPackageQuery())
                .execute()
        } catch (e: ApolloException) {
            // Converted in the same way as the other calls, so all methods surface execution
            // failures alike.
            throw e.toRemoteApiException()
        }
            .unwrapData().user.activePackage.userPackage
            .let { dto ->
                UserPackage(
                    name = dto.name,
                    highlight = dto.highlight
                )
            }
    }
}
