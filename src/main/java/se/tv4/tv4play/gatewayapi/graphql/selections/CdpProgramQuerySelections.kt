/*
 * Describes a query that fetches one media item by the programAssetId variable and reads it as a
 * movie, a series or a sport event. Each of the three types has its own list that pairs __typename
 * with a fragment over that type's field set. mediaFragmentSelections then wraps each of those
 * lists in a second fragment of the same type. The init block assigns the three type lists first,
 * then mediaFragmentSelections, then mediaSelections, because each outer list reads the inner
 * ones.
 */
package se.tv4.tv4play.gatewayapi.graphql.selections

import com.apollographql.apollo3.api.CompiledArgument
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CompiledFragment
import com.apollographql.apollo3.api.CompiledNotNullType
import com.apollographql.apollo3.api.CompiledSelection
import com.apollographql.apollo3.api.CompiledVariable

import se.tv4.tv4play.gatewayapi.graphql.fragment.selections.MovieWithCdpContentSelections
import se.tv4.tv4play.gatewayapi.graphql.fragment.selections.SeriesWithCdpContentSelections
import se.tv4.tv4play.gatewayapi.graphql.fragment.selections.SportEventWithCdpContentSelections
import se.tv4.tv4play.gatewayapi.graphql.type.GraphQLString
import se.tv4.tv4play.gatewayapi.graphql.type.MediaByMetadataId

public object CdpProgramQuerySelections {
  public val mediaFragmentSelections: List<CompiledSelection>

  public val mediaSelections: List<CompiledField>

  public val movieFragmentSelections: List<CompiledSelection>

  public val seriesFragmentSelections: List<CompiledSelection>

  public val sportEventFragmentSelections: List<CompiledSelection>

  init {
    movieFragmentSelections = listOf(
        CompiledField.Builder(
          name = "__typename",
          type = CompiledNotNullType(GraphQLString.type)
        )
        .build(),
        CompiledFragment.Builder(
          typeCondition = "Movie",
          possibleTypes = listOf(
            "Movie"
          )
        ).selections(
          MovieWithCdpContentSelections.movieFields
        )
        .build()
    )
    seriesFragmentSelections = listOf(
        CompiledField.Builder(
          name = "__typename",
          type = CompiledNotNullType(GraphQLString.type)
        )
        .build(),
        CompiledFragment.Builder(
          typeCondition = "Series",
          possibleTypes = listOf(
            "Series"
          )
        ).selections(
          SeriesWithCdpContentSelections.seriesFields
        )
        .build()
    )
    // Unlike the movie and series lists, the sport event fields come from a member named
    // selections on SportEventWithCdpContentSelections.
    sportEventFragmentSelections = listOf(
        CompiledField.Builder(
          name = "__typename",
          type = CompiledNotNullType(GraphQLString.type)
        )
        .build(),
        CompiledFragment.Builder(
          typeCondition = "SportEvent",
          possibleTypes = listOf(
            "SportEvent"
          )
        ).selections(
          SportEventWithCdpContentSelections.selections
        )
        .build()
    )
    // Resolution is by __typename. A value of type Series matches only the Series fragment and
    // then its inner Series fragment, so it gets the series fields and none of the movie or sport
    // event fields. A type outside these three keeps only __typename.
    mediaFragmentSelections = listOf(
        CompiledField.Builder(
          name = "__typename",
          type = CompiledNotNullType(GraphQLString.type)
        )
        .build(),
        CompiledFragment.Builder(
          typeCondition = "Movie",
          possibleTypes = listOf(
            "Movie"
          )
        ).selections(
          movieFragmentSelections
        )
        .build(),
        CompiledFragment.Builder(
          typeCondition = "Series",
          possibleTypes = listOf(
            "Series"
          )
        ).selections(
          seriesFragmentSelections
        )
        .build(),
        CompiledFragment.Builder(
          typeCondition = "SportEvent",
          possibleTypes = listOf(
            "SportEvent"
          )
        ).selections(
          sportEventFragmentSelections
        )
        .build()
    )
    // The media field is nullable and takes its id from programAssetId at run time, so the
    // response may hold null for it.
    mediaSelections = listOf(
        CompiledField.Builder(
          name = "media",
          type = MediaByMetadataId.type
        )
        .arguments(listOf(
          CompiledArgument.Builder("id", CompiledVariable("programAssetId")).build()
        ))
        .selections(
          mediaFragmentSelections
        )
        .build()
    )
  }
}
