/*
 * Declares, as Apollo compiled selections, which fields a survey poll fragment asks the GraphQL
 * gateway for and the type of each, so Apollo can walk poll response data, for example when
 * reading or writing its normalized cache. The public fields list is the entry point. Its image,
 * options and resultConfiguration children point at the helper lists declared above it, and those
 * helpers pull in selections from ImageSelections, SurveyPollOptionSelections and
 * SurveyResultConfigurationSelections. Object properties initialize top to bottom, so each helper
 * must stay above anything that references it, or it would still be unset when read.
 */
package se.tv4.tv4play.gatewayapi.graphql.fragment.selections

import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CompiledFragment
import com.apollographql.apollo3.api.CompiledSelection
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.notNull
import se.tv4.tv4play.gatewayapi.graphql.type.GraphQLID
import se.tv4.tv4play.gatewayapi.graphql.type.GraphQLInt
import se.tv4.tv4play.gatewayapi.graphql.type.GraphQLString
import se.tv4.tv4play.gatewayapi.graphql.type.Image
import se.tv4.tv4play.gatewayapi.graphql.type.PollStatus
import se.tv4.tv4play.gatewayapi.graphql.type.SurveyPollMainImage
import se.tv4.tv4play.gatewayapi.graphql.type.SurveyPollOption
import se.tv4.tv4play.gatewayapi.graphql.type.SurveyResultConfiguration

object SurveyPollSelections {

    /**
     * Pairs __typename with an inline fragment on Image. The fragment's fields apply only when the
     * returned __typename is one of possibleTypes, which here is just Image.
     */
    val imageFragmentSelections = listOf(
        CompiledField.Builder(
            name = "__typename",
            type = GraphQLString.type.notNull(),
        ).build(),
        CompiledFragment.Builder(
            typeCondition = "Image",
            possibleTypes = listOf("Image"),
        ).selections(
            selections = ImageSelections.imageFields,
        ).build(),
    )

    val main4x3 = listOf(
        CompiledField.Builder(
            name = "main4x3",
            type = Image.type.notNull(),
        ).selections(
            selections = imageFragmentSelections,
        ).build(),
    )

    /**
     * Each option gets __typename and id directly, plus the fields of the SurveyPollOption
     * fragment. Because id sits outside the fragment, it is selected for every option whatever its
     * type.
     */
    val optionSelections = listOf(
        CompiledField.Builder(
            name = "__typename",
            type = GraphQLString.type.notNull(),
        ).build(),
        CompiledField.Builder(
            name = "id",
            type = GraphQLID.type.notNull(),
        ).build(),
        CompiledFragment.Builder(
            typeCondition = "SurveyPollOption",
            possibleTypes = listOf("SurveyPollOption"),
        ).selections(
            selections = SurveyPollOptionSelections.fields,
        ).build(),
    )

    val resultConfigurationSelections = listOf(
        CompiledField.Builder(
            name = "__typename",
            type = GraphQLString.type.notNull(),
        ).build(),
        CompiledFragment.Builder(
            typeCondition = "SurveyResultConfiguration",
            possibleTypes = listOf("SurveyResultConfiguration"),
        ).selections(
            selections = SurveyResultConfigurationSelections.fields,
        ).build(),
    )

    /**
     * This is the top-level poll selection. Type wrappers read inside out:
     * GraphQLString.type.notNull().list().notNull() on liveTriggerTimestamps means [String!]!, a
     * required list whose items may not be null. An empty list still satisfies that type.
     */
    val fields: List<CompiledSelection> = listOf(
        CompiledField.Builder(
            name = "id",
            type = GraphQLID.type.notNull(),
        ).build(),
        CompiledField.Builder(
            name = "status",
            type = PollStatus.type.notNull(),
        ).build(),
        CompiledField.Builder(
            name = "liveTriggerTimestamps",
            type = GraphQLString.type.notNull().list().notNull(),
        ).build(),
        CompiledField.Builder(
            name = "vodTriggerTimes",
            type = GraphQLInt.type.notNull().list().notNull(),
        ).build(),
        CompiledField.Builder(
            name = "title",
            type = GraphQLString.type.notNull(),
        ).build(),
        CompiledField.Builder(
            name = "subtitle",
            type = GraphQLString.type,
        ).alias(
            "surveyPollSubtitle",
        ).build(),
        CompiledField.Builder(
            name = "inactiveTitle",
            type = GraphQLString.type.notNull(),
        ).build(),
        CompiledField.Builder(
            name = "inactiveSubtitle",
            type = GraphQLString.type,
        ).build(),
        CompiledField.Builder(
            name = "resultTitle",
            type = GraphQLString.type.notNull(),
        ).build(),
        CompiledField.Builder(
            name = "resultSubtitle",
            type = GraphQLString.type,
        ).build(),
        CompiledField.Builder(
            name = "buttonText",
            type = GraphQLString.type.notNull(),
        ).build(),
        CompiledField.Builder(
            name = "color",
            type = GraphQLString.type.notNull(),
        ).build(),
        CompiledField.Builder(
            name = "endTime",
            type = GraphQLString.type,
        ).build(),
        CompiledField.Builder(
            name = "image",
            type = SurveyPollMainImage.type,
        ).selections(
            selections = main4x3,
        ).build(),
        CompiledField.Builder(
            name = "options",
            type = SurveyPollOption.type.notNull().list().notNull(),
        ).selections(
            selections = optionSelections,
        ).build(),
        CompiledField.Builder(
            name = "resultConfiguration",
            type = SurveyResultConfiguration.type.notNull(),
        ).selections(
            selections = resultConfigurationSelections,
        ).build(),
    )
}
