/*
 * Declares the selection tree for reading whether child profiles are enabled, as the path misc,
 * then childProfilesConfiguration, then isEnabled. Each level's list is built before the level
 * that embeds it.
 */
package se.tv4.tv4play.gatewayapi.graphql.selections

import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.notNull
import se.tv4.tv4play.gatewayapi.graphql.type.ChildProfilesConfiguration
import se.tv4.tv4play.gatewayapi.graphql.type.GraphQLBoolean
import se.tv4.tv4play.gatewayapi.graphql.type.Misc

object ChildProfilesConfigurationQuerySelections {
    val __isEnabledSelections = listOf(
        CompiledField.Builder(
            name = "isEnabled",
            type = GraphQLBoolean.type.notNull()
        ).build()
    )

    val __childProfilesConfigurationSelections = listOf(
        CompiledField.Builder(
            name = "childProfilesConfiguration",
            type = ChildProfilesConfiguration.childProfilesConfigurationType.notNull()
        ).selections(
            selections = __isEnabledSelections
        ).build()
    )

    /**
     * misc is the only nullable step, since the configuration object and isEnabled below it are
     * both non-null. A null misc is therefore the only way the flag can be absent.
     */
    val miscQuery = listOf(
        CompiledField.Builder(
            name = "misc",
            type = Misc.type
        ).selections(
            selections = __childProfilesConfigurationSelections
        ).build()
    )
}
