/*
 * Describes the Apollo selection tree for fetching polls by id, together with the polls
 * configuration. Two lists wrap the EliminationPoll and SurveyPoll fragment selections behind a
 * __typename field. pollItemSelections offers both under matching type conditions, and
 * itemsSelections hangs them under a non-null items list. pollQuery places pollsConfiguration and
 * polls side by side as two root fields. Properties initialise top to bottom, so the order of
 * declarations must follow the nesting.
 */
package se.tv4.tv4play.gatewayapi.graphql.selections

import com.apollographql.apollo3.api.CompiledArgument
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CompiledFragment
import com.apollographql.apollo3.api.CompiledVariable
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

object PollQuerySelections {
    /**
     * maxAge is the only field read from pollsConfiguration, and it is declared as a non-null Int.
     */
    val pollsConfigurationSelections = listOf(
        CompiledField.Builder(
            name = "maxAge",
            type = GraphQLInt.type.notNull(),
        ).build(),
    )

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

    /**
     * Each polls item is told apart by __typename, and only the fragment whose possibleTypes holds
     * that name applies. An EliminationPoll item gets pollFields, and a SurveyPoll item gets
     * SurveyPollSelections.fields. An item of any other type yields only __typename.
     */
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
     * The type reads as [PollSearchResultItem!]!, so neither the list nor any element may be null,
     * though the list itself may be empty.
     */
    val itemsSelections = CompiledFieldBuilders.buildFieldWithSelections(
        CompiledField.Builder(
            name = "items",
            type = PollSearchResultItem.type.notNull().list().notNull(),
        ),
        pollItemSelections,
    )

    /**
     * pollQuery is a list of two root fields rather than one field, so both are requested in the
     * same operation. The only variable it reads is id, nested inside the filter map of the input
     * argument.
     */
    val pollQuery = listOf(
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
                    // Polls filtered by id, first page of at most 20.
                    CompiledArgument.Builder(
                        "input",
                        mapOf(
                            "filter" to mapOf("id" to CompiledVariable("id")),
                            "limit" to 20,
                            "offset" to 0,
                        ),
                    ).build(),
                ),
            ).selections(itemsSelections)
            .build(),
    )
}
