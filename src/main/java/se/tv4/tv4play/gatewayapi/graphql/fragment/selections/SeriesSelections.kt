/*
 * Builds the field selection for a Series as Apollo compiled selections, with seriesFields as the
 * root list and each object-typed field pointing at a nested list declared above it. Most nested
 * lists read __typename and then spread another selection object's fields through an inline
 * fragment whose single possible type equals its type condition. Trailers, cdpPageOverride and
 * upsell instead select their scalar fields directly. Images and credits reuse
 * SeriesImagesSelections and SeriesCreditsSelections, so edits there change this selection too.
 */
package se.tv4.tv4play.gatewayapi.graphql.fragment.selections

import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CompiledFragment
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.notNull
import se.tv4.tv4play.gatewayapi.graphql.type.GraphQLBoolean
import se.tv4.tv4play.gatewayapi.graphql.type.GraphQLID
import se.tv4.tv4play.gatewayapi.graphql.type.GraphQLInt
import se.tv4.tv4play.gatewayapi.graphql.type.GraphQLString
import se.tv4.tv4play.gatewayapi.graphql.type.Label
import se.tv4.tv4play.gatewayapi.graphql.type.MediaClassification
import se.tv4.tv4play.gatewayapi.graphql.type.Page
import se.tv4.tv4play.gatewayapi.graphql.type.ParentalRating
import se.tv4.tv4play.gatewayapi.graphql.type.SeriesCredits
import se.tv4.tv4play.gatewayapi.graphql.type.SeriesImages
import se.tv4.tv4play.gatewayapi.graphql.type.SeriesUpsell
import se.tv4.tv4play.gatewayapi.graphql.type.Synopsis
import se.tv4.tv4play.gatewayapi.graphql.type.Trailers
import util.CompiledFieldBuilders

object SeriesSelections {
  /**
   * Used for the nullable label field, so a series without a label still satisfies the selection;
   * when a label is present, LabelSelections.labelFields applies only if its __typename is
   * "Label".
   */
  @JvmField
  val labelSelections = listOf(
        CompiledField.Builder(
            name = "__typename",
            type = GraphQLString.type.notNull()
        )
            .build(),
        CompiledFragment.Builder(
            typeCondition = "Label",
            possibleTypes = listOf("Label")
        )
            .selections(
                selections = LabelSelections.labelFields
            )
            .build()
      )

  /**
   * Sits under a non-null synopsis field, so unlike label the synopsis object must be present for
   * the selection to be satisfied.
   */
  @JvmField
  val synopsisSelections = listOf(
        CompiledField.Builder(
            name = "__typename",
            type = GraphQLString.type.notNull()
        )
            .build(),
        CompiledFragment.Builder(
            typeCondition = "Synopsis",
            possibleTypes = listOf("Synopsis")
        )
            .selections(
                selections = SynopsisSelections.fields
            )
            .build()
      )

  /**
   * Reads only mp4 as a nullable string, with no __typename, so both a missing trailers object and
   * a trailers object with a null mp4 are accepted.
   */
  @JvmField
  val trailersSelections = listOf(
        CompiledField.Builder(
            name = "mp4",
            type = GraphQLString.type
        )
            .build()
      )

  /**
   * Spreads SeriesImagesSelections.imageFields, so the four non-null image fields declared there
   * become required parts of every Series read through this object.
   */
  @JvmField
  val imagesSelections = listOf(
        CompiledField.Builder(
            name = "__typename",
            type = GraphQLString.type.notNull()
        )
            .build(),
        CompiledFragment.Builder(
            typeCondition = "SeriesImages",
            possibleTypes = listOf("SeriesImages")
        )
            .selections(
                selections = SeriesImagesSelections.imageFields
            )
            .build()
      )

  /**
   * Pulls the actors, directors and hosts lists from SeriesCreditsSelections.creditFields under a
   * SeriesCredits type condition.
   */
  @JvmField
  val creditsSelections = listOf(
        CompiledField.Builder(
            name = "__typename",
            type = GraphQLString.type.notNull()
        )
            .build(),
        CompiledFragment.Builder(
            typeCondition = "SeriesCredits",
            possibleTypes = listOf("SeriesCredits")
        )
            .selections(
                selections = SeriesCreditsSelections.creditFields
            )
            .build()
      )

  /**
   * Used by the nullable parentalRating field; the ParentalRatingSelections fields are read only
   * when the object exists and its __typename is "ParentalRating".
   */
  @JvmField
  val parentalRatingSelections = listOf(
        CompiledField.Builder(
            name = "__typename",
            type = GraphQLString.type.notNull()
        )
            .build(),
        CompiledFragment.Builder(
            typeCondition = "ParentalRating",
            possibleTypes = listOf("ParentalRating")
        )
            .selections(
                selections = ParentalRatingSelections.parentalRatingFields
            )
            .build()
      )

  /**
   * Selects only the non-null id of the override page; cdpPageOverride itself is nullable, so a
   * null there is accepted but a page without an id is not.
   */
  @JvmField
  val cdpPageOverrideFields = listOf(
        CompiledField.Builder(
            name = "id",
            type = GraphQLID.type.notNull()
        )
            .build()
      )

  /**
   * Holds the same three non-null strings as SeriesWithCdpContentSelections.upsellFields, as a
   * separate list. An upsell object missing any of tierName, tierId or labelText fails, while a
   * null upsell passes.
   */
  @JvmField
  val upsellFields = listOf(
        CompiledField.Builder(
            name = "tierName",
            type = GraphQLString.type.notNull()
        )
            .build(),
        CompiledField.Builder(
            name = "tierId",
            type = GraphQLString.type.notNull()
        )
            .build(),
        CompiledField.Builder(
            name = "labelText",
            type = GraphQLString.type.notNull()
        )
            .build()
      )

  /**
   * Required here are id, slug, title, genres, mediaClassification, synopsis,
   * numberOfAvailableSeasons, images, credits and isPollFeatureEnabled; label, editorialInfoText,
   * trailers, parentalRating, cdpPageOverride and upsell may be null. Genres is [String!]!, so []
   * and ["Drama"] satisfy it while null or ["Drama", null] do not. MediaClassification is selected
   * with no nested selections.
   */
  @JvmField
  val seriesFields = listOf(
        CompiledField.Builder(
            name = "id",
            type = GraphQLID.type.notNull()
        )
            .build(),
        CompiledField.Builder(
            name = "slug",
            type = GraphQLString.type.notNull()
        )
            .build(),
        CompiledField.Builder(
            name = "title",
            type = GraphQLString.type.notNull()
        )
            .build(),
        CompiledField.Builder(
            name = "label",
            type = Label.type
        )
            .selections(
                selections = labelSelections
            )
            .build(),
        CompiledFieldBuilders.plainField("editorialInfoText", GraphQLString.type),
        CompiledField.Builder(
            name = "genres",
            type = GraphQLString.type.notNull().list().notNull()
        )
            .build(),
        CompiledField.Builder(
            name = "mediaClassification",
            type = MediaClassification.type.notNull()
        )
            .build(),
        CompiledField.Builder(
            name = "synopsis",
            type = Synopsis.type.notNull()
        )
            .selections(
                selections = synopsisSelections
            )
            .build(),
        CompiledField.Builder(
            name = "numberOfAvailableSeasons",
            type = GraphQLInt.type.notNull()
        )
            .build(),
        CompiledField.Builder(
            name = "trailers",
            type = Trailers.type
        )
            .selections(
                selections = trailersSelections
            )
            .build(),
        CompiledField.Builder(
            name = "images",
            type = SeriesImages.type.notNull()
        )
            .selections(
                selections = imagesSelections
            )
            .build(),
        CompiledField.Builder(
            name = "credits",
            type = SeriesCredits.type.notNull()
        )
            .selections(
                selections = creditsSelections
            )
            .build(),
        CompiledField.Builder(
            name = "parentalRating",
            type = ParentalRating.type
        )
            .selections(
                selections = parentalRatingSelections
            )
            .build(),
        CompiledField.Builder(
            name = "isPollFeatureEnabled",
            type = GraphQLBoolean.type.notNull()
        )
            .build(),
        CompiledField.Builder(
            name = "cdpPageOverride",
            type = Page.type
        )
            .selections(
                selections = cdpPageOverrideFields
            )
            .build(),
        CompiledField.Builder(
            name = "upsell",
            type = SeriesUpsell.type
        )
            .selections(
                selections = upsellFields
            )
            .build()
      )
}
