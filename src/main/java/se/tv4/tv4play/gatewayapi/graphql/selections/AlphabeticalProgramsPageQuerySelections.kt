/*
 * Describes an alphabetical media index query. mediaIndex, with an empty genres list, exposes a
 * paged contentList whose items are either series or movie entries, each paired with a letter. The
 * init block builds from the bottom up: the series and movie fragments, then the per-letter
 * wrappers, the item union, page info and the result, then contentList and finally mediaIndex.
 * Only limit and offset come from the operation's variables, while letter filters and genres are
 * fixed empty lists.
 */
package se.tv4.tv4play.gatewayapi.graphql.selections

import com.apollographql.apollo3.api.CompiledArgument
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CompiledFragment
import com.apollographql.apollo3.api.CompiledListType
import com.apollographql.apollo3.api.CompiledNotNullType
import com.apollographql.apollo3.api.CompiledSelection
import com.apollographql.apollo3.api.CompiledVariable

import se.tv4.tv4play.gatewayapi.graphql.fragment.selections.MediaIndexPageInfoSelections
import se.tv4.tv4play.gatewayapi.graphql.fragment.selections.MovieSelections
import se.tv4.tv4play.gatewayapi.graphql.fragment.selections.SeriesSelections
import se.tv4.tv4play.gatewayapi.graphql.type.GraphQLString
import se.tv4.tv4play.gatewayapi.graphql.type.MediaIndex
import se.tv4.tv4play.gatewayapi.graphql.type.MediaIndexContentList
import se.tv4.tv4play.gatewayapi.graphql.type.MediaIndexItem
import se.tv4.tv4play.gatewayapi.graphql.type.MediaIndexResultsPageInfo
import se.tv4.tv4play.gatewayapi.graphql.type.Movie
import se.tv4.tv4play.gatewayapi.graphql.type.Series

public object AlphabeticalProgramsPageQuerySelections {
  public val contentListSelections: List<CompiledField>

  public val mediaIndexItemSelections: List<CompiledSelection>

  public val mediaIndexResultSelections: List<CompiledField>

  public val mediaIndexSelections: List<CompiledField>

  public val movieFragmentSelections: List<CompiledSelection>

  public val movieLetterSelections: List<CompiledField>

  public val pageInfoFragmentSelections: List<CompiledSelection>

  public val seriesFragmentSelections: List<CompiledSelection>

  public val seriesLetterSelections: List<CompiledField>

  init {
    // Series and movie records each get a __typename plus a type-conditioned fragment. The
    // SeriesSelections and MovieSelections fields apply only when the server type matches.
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
          SeriesSelections.seriesFields
        )
        .build()
    )
    // letter is non-null but series is nullable, so an index entry may carry a letter with no
    // series.
    seriesLetterSelections = listOf(
        CompiledField.Builder(
          name = "letter",
          type = CompiledNotNullType(GraphQLString.type)
        )
        .build(),
        CompiledField.Builder(
          name = "series",
          type = Series.type
        )
        .selections(
          seriesFragmentSelections
        )
        .build()
    )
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
          MovieSelections.movieFields
        )
        .build()
    )
    // Same shape as the series wrapper: a required letter and a nullable movie.
    movieLetterSelections = listOf(
        CompiledField.Builder(
          name = "letter",
          type = CompiledNotNullType(GraphQLString.type)
        )
        .build(),
        CompiledField.Builder(
          name = "movie",
          type = Movie.type
        )
        .selections(
          movieFragmentSelections
        )
        .build()
    )
    // Each item is resolved by __typename. MediaIndexSeriesItem reads letter and series,
    // MediaIndexMovieItem reads letter and movie, and any other item type keeps only __typename.
    // For example, an item whose __typename is MediaIndexMovieItem matches only the second
    // fragment.
    mediaIndexItemSelections = listOf(
        CompiledField.Builder(
          name = "__typename",
          type = CompiledNotNullType(GraphQLString.type)
        )
        .build(),
        CompiledFragment.Builder(
          typeCondition = "MediaIndexSeriesItem",
          possibleTypes = listOf(
            "MediaIndexSeriesItem"
          )
        ).selections(
          seriesLetterSelections
        )
        .build(),
        CompiledFragment.Builder(
          typeCondition = "MediaIndexMovieItem",
          possibleTypes = listOf(
            "MediaIndexMovieItem"
          )
        ).selections(
          movieLetterSelections
        )
        .build()
    )
    pageInfoFragmentSelections = listOf(
        CompiledField.Builder(
          name = "__typename",
          type = CompiledNotNullType(GraphQLString.type)
        )
        .build(),
        CompiledFragment.Builder(
          typeCondition = "MediaIndexResultsPageInfo",
          possibleTypes = listOf(
            "MediaIndexResultsPageInfo"
          )
        ).selections(
          MediaIndexPageInfoSelections.pageInfoFields
        )
        .build()
    )
    // items is a non-null list of non-null items, so the server must return a list, possibly
    // empty, with no null elements. pageInfo is required as well.
    mediaIndexResultSelections = listOf(
        CompiledField.Builder(
          name = "items",
          type = CompiledNotNullType(CompiledListType(CompiledNotNullType(MediaIndexItem.type)))
        )
        .selections(
          mediaIndexItemSelections
        )
        .build(),
        CompiledField.Builder(
          name = "pageInfo",
          type = CompiledNotNullType(MediaIndexResultsPageInfo.type)
        )
        .selections(
          pageInfoFragmentSelections
        )
        .build()
    )
    // contentList itself is nullable. Its input always sends an empty letterFilters list, while
    // limit and offset are bound at run time. For example, for a page of 20 items starting at item
    // 40, the caller sets limit to 20 and offset to 40.
    contentListSelections = listOf(
        CompiledField.Builder(
          name = "contentList",
          type = MediaIndexContentList.type
        )
        .arguments(listOf(
          CompiledArgument.Builder("input", mapOf<String, Any>(
            "letterFilters" to listOf<String>(),
            "limit" to CompiledVariable("limit"),
            "offset" to CompiledVariable("offset")
          )).build()
        ))
        .selections(
          mediaIndexResultSelections
        )
        .build()
    )
    // mediaIndex is the root field of this selection and must be non-null. Its genres argument is
    // always an empty list.
    mediaIndexSelections = listOf(
        CompiledField.Builder(
          name = "mediaIndex",
          type = CompiledNotNullType(MediaIndex.type)
        )
        .arguments(listOf(
          CompiledArgument.Builder("genres", listOf<String>()).build()
        ))
        .selections(
          contentListSelections
        )
        .build()
    )
  }
}
