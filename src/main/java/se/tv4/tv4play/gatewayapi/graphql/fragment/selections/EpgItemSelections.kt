/*
 * Describes the field tree that an EPG item fragment requests: title, synopsis, start and end
 * strings, item type, a 16:9 main image, and an optional media reference. The media reference is
 * resolved through __typename into one of three reference types, each holding an episode, a movie
 * or a sport event. Each of these in turn reuses that content type's own fragment fields. Nested
 * lists are declared before the lists that use them, because the object's properties initialize in
 * order.
 */
package se.tv4.tv4play.gatewayapi.graphql.fragment.selections

import androidx.compose.runtime.internal.StabilityInferred
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CompiledFragment
import com.apollographql.apollo3.api.CompiledSelection
import com.apollographql.apollo3.api.notNull
import se.tv4.tv4play.gatewayapi.graphql.type.EpgItemImages
import se.tv4.tv4play.gatewayapi.graphql.type.EpgItemType
import se.tv4.tv4play.gatewayapi.graphql.type.EpgMediaReference
import se.tv4.tv4play.gatewayapi.graphql.type.EpgSynopsis
import se.tv4.tv4play.gatewayapi.graphql.type.Episode
import se.tv4.tv4play.gatewayapi.graphql.type.GraphQLString
import se.tv4.tv4play.gatewayapi.graphql.type.Image
import se.tv4.tv4play.gatewayapi.graphql.type.Movie
import se.tv4.tv4play.gatewayapi.graphql.type.SportEvent

@StabilityInferred(parameters = 0)
public object EpgItemSelections {
  /**
   * The synopsis text fields come from EpgSynopsisSelections. They apply only when the returned
   * __typename matches EpgSynopsis.
   */
  public val synopsisSelections: List<CompiledSelection> = listOf(
    CompiledField.Builder(
      name = "__typename",
      type = GraphQLString.type.notNull()
    ).build(),
    CompiledFragment.Builder(
      typeCondition = "EpgSynopsis",
      possibleTypes = listOf("EpgSynopsis")
    ).selections(
      selections = EpgSynopsisSelections.synopsisFields
    ).build()
  )

  /**
   * This follows the same pattern of __typename plus a fragment as synopsisSelections, here
   * pulling in ImageSelections.imageFields.
   */
  public val imageSelections: List<CompiledSelection> = listOf(
    CompiledField.Builder(
      name = "__typename",
      type = GraphQLString.type.notNull()
    ).build(),
    CompiledFragment.Builder(
      typeCondition = "Image",
      possibleTypes = listOf("Image")
    ).selections(
      selections = ImageSelections.imageFields
    ).build()
  )

  /**
   * Only main16x9 is selected from the item's images, and it is required.
   */
  public val imagesFields: List<CompiledField> = listOf(
    CompiledField.Builder(
      name = "main16x9",
      type = Image.type.notNull()
    ).selections(
      selections = imageSelections
    ).build()
  )

  public val episodeSelections: List<CompiledSelection> = listOf(
    CompiledField.Builder(
      name = "__typename",
      type = GraphQLString.type.notNull()
    ).build(),
    CompiledFragment.Builder(
      typeCondition = "Episode",
      possibleTypes = listOf("Episode")
    ).selections(
      selections = EpisodeSelections.episodeFields
    ).build()
  )

  /**
   * This is used only inside the EpgItemEpisodeReference branch of mediaReferenceSelections. Once
   * that branch matches, the episode field itself is required.
   */
  public val episodeFields: List<CompiledField> = listOf(
    CompiledField.Builder(
      name = "episode",
      type = Episode.type.notNull()
    ).selections(
      selections = episodeSelections
    ).build()
  )

  public val movieSelections: List<CompiledSelection> = listOf(
    CompiledField.Builder(
      name = "__typename",
      type = GraphQLString.type.notNull()
    ).build(),
    CompiledFragment.Builder(
      typeCondition = "Movie",
      possibleTypes = listOf("Movie")
    ).selections(
      selections = MovieSelections.movieFields
    ).build()
  )

  /**
   * This is used only inside the EpgItemMovieReference branch. Once that branch matches, movie is
   * required.
   */
  public val movieFields: List<CompiledField> = listOf(
    CompiledField.Builder(
      name = "movie",
      type = Movie.type.notNull()
    ).selections(
      selections = movieSelections
    ).build()
  )

  /**
   * This one pulls from SportEventSelections.fields, not from a list with a name ending in Fields
   * like its siblings.
   */
  public val sportEventSelections: List<CompiledSelection> = listOf(
    CompiledField.Builder(
      name = "__typename",
      type = GraphQLString.type.notNull()
    ).build(),
    CompiledFragment.Builder(
      typeCondition = "SportEvent",
      possibleTypes = listOf("SportEvent")
    ).selections(
      selections = SportEventSelections.fields
    ).build()
  )

  /**
   * This is used only inside the EpgItemSportEventReference branch, where sportEvent is required.
   */
  public val sportEventFields: List<CompiledField> = listOf(
    CompiledField.Builder(
      name = "sportEvent",
      type = SportEvent.type.notNull()
    ).selections(
      selections = sportEventSelections
    ).build()
  )

  /**
   * There is one fragment for each reference type. For a given response object, only the fragment
   * whose condition equals its __typename applies. For example, a __typename of
   * EpgItemMovieReference selects movie and nothing from the other two branches.
   */
  public val mediaReferenceSelections: List<CompiledSelection> = listOf(
    CompiledField.Builder(
      name = "__typename",
      type = GraphQLString.type.notNull()
    ).build(),
    CompiledFragment.Builder(
      typeCondition = "EpgItemEpisodeReference",
      possibleTypes = listOf("EpgItemEpisodeReference")
    ).selections(
      selections = episodeFields
    ).build(),
    CompiledFragment.Builder(
      typeCondition = "EpgItemMovieReference",
      possibleTypes = listOf("EpgItemMovieReference")
    ).selections(
      selections = movieFields
    ).build(),
    CompiledFragment.Builder(
      typeCondition = "EpgItemSportEventReference",
      possibleTypes = listOf("EpgItemSportEventReference")
    ).selections(
      selections = sportEventFields
    ).build()
  )

  /**
   * media has no notNull(), so an item may have no media reference at all, while every other field
   * here is required. start and end are requested as plain strings.
   */
  public val epgItemFields: List<CompiledField> = listOf(
    CompiledField.Builder(
      name = "title",
      type = GraphQLString.type.notNull()
    ).build(),
    CompiledField.Builder(
      name = "synopsis",
      type = EpgSynopsis.type.notNull()
    ).selections(
      selections = synopsisSelections
    ).build(),
    CompiledField.Builder(
      name = "start",
      type = GraphQLString.type.notNull()
    ).build(),
    CompiledField.Builder(
      name = "end",
      type = GraphQLString.type.notNull()
    ).build(),
    CompiledField.Builder(
      name = "type",
      type = EpgItemType.type.notNull()
    ).build(),
    CompiledField.Builder(
      name = "images",
      type = EpgItemImages.type.notNull()
    ).selections(
      selections = imagesFields
    ).build(),
    CompiledField.Builder(
      name = "media",
      type = EpgMediaReference.type
    ).selections(
      selections = mediaReferenceSelections
    ).build()
  )
}
