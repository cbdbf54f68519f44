/*
 * Describes, as Apollo compiled selections, the fields fetched for a series together with a
 * personalised suggested episode. The top-level list pairs __typename with a Series inline
 * fragment that reuses SeriesSelections.seriesFields, then adds a suggestedEpisode field whose
 * sub-selection is the fragment list declared above it.
 */
package se.tv4.tv4play.gatewayapi.graphql.fragment.selections

import androidx.compose.runtime.internal.StabilityInferred

import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CompiledFragment
import com.apollographql.apollo3.api.CompiledSelection
import com.apollographql.apollo3.api.notNull

import se.tv4.tv4play.gatewayapi.graphql.type.GraphQLString
import se.tv4.tv4play.gatewayapi.graphql.type.SuggestedEpisode

@StabilityInferred(parameters = 0)
object SeriesWithPersonalizedContentSelections {
    /**
     * Sub-selection for suggestedEpisode. The __typename entry lets the concrete response type be
     * matched against the SuggestedEpisode condition, whose fields come from
     * SuggestedEpisodeSelections.fields.
     */
    val suggestedEpisodeFragment: List<CompiledSelection> = listOf(
        CompiledField.Builder(
            name = "__typename", type = GraphQLString.type.notNull()
        ).build(),
        CompiledFragment.Builder(
            typeCondition = "SuggestedEpisode",
            possibleTypes = listOf("SuggestedEpisode")
        ).selections(
            selections = SuggestedEpisodeSelections.fields
        ).build()
    )

    /**
     * suggestedEpisode has no notNull wrapper, so a series without a suggestion gives a null field
     * rather than a parse failure. It is declared after suggestedEpisodeFragment because object
     * properties initialize in textual order.
     */
    val selections: List<CompiledSelection> = listOf(
        CompiledField.Builder(
            name = "__typename", type = GraphQLString.type.notNull()
        ).build(),
        CompiledFragment.Builder(
            typeCondition = "Series",
            possibleTypes = listOf("Series")
        ).selections(
            selections = SeriesSelections.seriesFields
        ).build(),
        CompiledField.Builder(
            name = "suggestedEpisode", type = SuggestedEpisode.type
        ).selections(
            selections = suggestedEpisodeFragment
        ).build()
    )
}
