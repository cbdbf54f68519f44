/*
 * Builds the Apollo selections for listing polls attached to a program and a video asset, along
 * with the polls configuration. It has the same shape as the id-based query in
 * PollQuerySelections: __typename and fragment lists for the two poll types, an items list of
 * non-null entries, and a root list of pollsConfiguration and polls. The two differ only in the
 * filter passed to polls. Declarations initialise top to bottom, so each list has to stay above
 * the one that uses it.
 */
package se.tv4.tv4play.gatewayapi.graphql.selections

import com.apollographql.apollo3.api.CompiledArgument
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CompiledFragment
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.notNull
import se.tv4.tv4play.gatewayapi.graphql.fragment.selections.EliminationPollSelections
import se.tv4.tv4play.gatewayapi.graphql.fragment.selections.SurveyPollSelections
import se.tv4.tv4play.gatewayapi.graphql.type.GraphQLInt
import se.tv4.tv4play.gatewayapi.graphql.type.GraphQLString
import se.tv4.tv4play.gatewayapi.graphql.type.PollSearchResultItem
import se.tv4.tv4play.gatewayapi.graphql.type.PollsConfiguration
import se.tv4.tv4play.gatewayapi.graphql.type.PollsSearchResult
import util.CompiledFieldBuilders

object PollsQuerySelections {
    val pollsConfigurationSelections = listOf(
        CompiledField.Builder(
            name = "maxAge",
            type = GraphQLInt.type.notNull(),
        ).build(),
    )

    /**
     * Wrapping EliminationPollSelections.pollFields in its own __typename and fragment pair lets
     * this list serve as the selections of the EliminationPoll condition in pollItemSelections.
     * The result is two nested conditions on the same type.
     */
    val eliminationPollSelections = listOf(
        CompiledField.Builder(
            "__typename",
            GraphQLString.type.notNull(),
        ).build(),
        CompiledFragment.Builder(
            typeCondition = "EliminationPoll",
            possibleTypes = listOf("EliminationPoll"),
        ).selections(EliminationPollSelections.pollFields).build(),
    )

    val surveyPollSelections = listOf(
        CompiledField.Builder(
            "__typename",
            GraphQLString.type.notNull(),
        ).build(),
        CompiledFragment.Builder(
            typeCondition = "SurveyPoll",
            possibleTypes = listOf("SurveyPoll"),
        ).selections(SurveyPollSelections.fields).build(),
    )

    val pollItemSelections = listOf(
        CompiledField.Builder(
            "__typename",
            GraphQLString.type.notNull(),
        ).build(),
        CompiledFragment.Builder(
            typeCondition = "EliminationPoll",
            possibleTypes = listOf("EliminationPoll"),
        ).selections(eliminationPollSelections).build(),
        CompiledFragment.Builder(
            typeCondition = "SurveyPoll",
            possibleTypes = listOf("SurveyPoll"),
        ).selections(surveyPollSelections).build(),
    )

    /**
     * The type reads as [PollSearchResultItem!]!, so the items list and each of its entries must
     * be non-null, while an empty list is allowed.
     */
    val itemsSelections = CompiledFieldBuilders.buildFieldWithSelections(
        CompiledField.Builder(
            name = "items",
            type = PollSearchResultItem.type.notNull().list().notNull(),
        ),
        pollItemSelections,
    )

    /**
     * The filter entries come from CompiledFieldBuilders.argumentEntry, each given a filter key
     * and a second name: programAssetId with metadataId, and videoAssetId with videoAssetId. How
     * those names become argument values is decided there. limit and offset are literals, so
     * callers cannot change the page size or position through variables.
     */
    val pollsQuery = listOf(
        CompiledField.Builder(
            name = "pollsConfiguration",
            type = PollsConfiguration.type.notNull(),
        ).selections(pollsConfigurationSelections).build(),
        CompiledField
            .Builder(
                name = "polls",
                type = PollsSearchResult.type.notNull(),
            ).arguments(
                listOf(
                    // Polls filtered by program and video asset, first page of at most 20.
                    CompiledArgument.Builder(
                        "input",
                        mapOf(
                            "filter" to mapOf(
                                CompiledFieldBuilders.argumentEntry("programAssetId", "metadataId"),
                                CompiledFieldBuilders.argumentEntry("videoAssetId", "videoAssetId"),
                            ),
                            "limit" to 20,
                            "offset" to 0,
                        ),
                    ).build(),
                ),
            ).selections(itemsSelections)
            .build(),
    )
}
