/*
 * Carries profile update fields; isChild and yearOfBirth have no default, so callers must pass
 * Optional explicitly.
 */
package se.tv4.tv4play.gatewayapi.graphql.type

import com.apollographql.apollo3.api.Optional

public data class UpdateProfileMutationInput(
    public val avatarUrl: String,
    public val id: String,
    public val isChild: Optional<Boolean?>,
    public val name: String,
    public val yearOfBirth: Optional<Int?>,
)
