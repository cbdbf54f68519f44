/*
 * Builds the selection for a series content page. SeriesFields opens with __typename and an inline
 * fragment on Series that spreads SeriesWithPersonalizedContentSelections.selections, then adds
 * fields selected regardless of that type check. Object-typed fields point at nested lists
 * declared above seriesFields, each reading __typename and spreading another selection object's
 * fields under a single-type fragment; upsellFields instead selects three scalars directly. The
 * panels and recommendations fields take an input argument map with a fixed offset of 0.
 */
package se.tv4.tv4play.gatewayapi.graphql.fragment.selections

import com.apollographql.apollo3.api.CompiledArgument
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CompiledFragment
import com.apollographql.apollo3.api.notNull
import se.tv4.tv4play.gatewayapi.graphql.type.CdpPanels
import se.tv4.tv4play.gatewayapi.graphql.type.GraphQLBoolean
import se.tv4.tv4play.gatewayapi.graphql.type.GraphQLString
import se.tv4.tv4play.gatewayapi.graphql.type.MediaRecommendationsResult
import se.tv4.tv4play.gatewayapi.graphql.type.SeasonLink
import se.tv4.tv4play.gatewayapi.graphql.type.SeriesImages
import se.tv4.tv4play.gatewayapi.graphql.type.SeriesUpsell
import se.tv4.tv4play.gatewayapi.graphql.type.UpcomingEpisode
import util.CompiledFieldBuilders

object SeriesWithCdpContentSelections {
  /**
   * Takes its fields from SeriesCdpImagesSelections rather than SeriesImagesSelections, so changes
   * to the image list used by SeriesSelections do not reach this selection.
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
                selections = SeriesCdpImagesSelections.imageFields
            )
            .build()
      )

  /**
   * Used for the nullable upcomingEpisode field, whose type is taken from
   * UpcomingEpisode.objectType rather than a .type property like the other fields.
   */
  @JvmField
  val upcomingEpisodeSelections = listOf(
        CompiledField.Builder(
            name = "__typename",
            type = GraphQLString.type.notNull()
        )
            .build(),
        CompiledFragment.Builder(
            typeCondition = "UpcomingEpisode",
            possibleTypes = listOf("UpcomingEpisode")
        )
            .selections(
                selections = UpcomingEpisodeSelections.fields
            )
            .build()
      )

  /**
   * Describes each item of allSeasonLinks, whose list wrapping comes from
   * CompiledFieldBuilders.listType; items are read with SeasonLinkSelections.seasonLinkFields when
   * their __typename is "SeasonLink".
   */
  @JvmField
  val allSeasonLinksSelections = listOf(
        CompiledField.Builder(
            name = "__typename",
            type = GraphQLString.type.notNull()
        )
            .build(),
        CompiledFragment.Builder(
            typeCondition = "SeasonLink",
            possibleTypes = listOf("SeasonLink")
        )
            .selections(
                selections = SeasonLinkSelections.seasonLinkFields
            )
            .build()
      )

  /**
   * A copy of SeriesSelections.upsellFields with the same three non-null strings; the two lists
   * are independent, so a change to one is not reflected in the other.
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
   * Spread under the non-null panels field, so a response must include a CdpPanels object, whose
   * fields are then read through CdpPanelsSelections.panelItemsSelections.
   */
  @JvmField
  val panelsSelections = listOf(
        CompiledField.Builder(
            name = "__typename",
            type = GraphQLString.type.notNull()
        )
            .build(),
        CompiledFragment.Builder(
            typeCondition = "CdpPanels",
            possibleTypes = listOf("CdpPanels")
        )
            .selections(
                selections = CdpPanelsSelections.panelItemsSelections
            )
            .build()
      )

  /**
   * Selects MediaRecommendationsResultSelections.itemsField for the non-null recommendations
   * result, gated on a __typename of "MediaRecommendationsResult".
   */
  @JvmField
  val recommendationsSelections = listOf(
        CompiledField.Builder(
            name = "__typename",
            type = GraphQLString.type.notNull()
        )
            .build(),
        CompiledFragment.Builder(
            typeCondition = "MediaRecommendationsResult",
            possibleTypes = listOf("MediaRecommendationsResult")
        )
            .selections(
                selections = MediaRecommendationsResultSelections.itemsField
            )
            .build()
      )

  /**
   * The Series fragment fields apply only when __typename is "Series", while images, isFavorite
   * and the fields after them are selected on any type. Both argument maps hold an entry from
   * CompiledFieldBuilders.argumentEntry plus "offset" to 0, so every request uses offset 0.
   * Recommendations also fixes "types" to the string "SERIES". Images, hasPanels, panels and
   * recommendations are required; isFavorite, upcomingEpisode and upsell may be null.
   */
  @JvmField
  val seriesFields = listOf(
        CompiledField.Builder(
            name = "__typename",
            type = GraphQLString.type.notNull()
        )
            .build(),
        CompiledFragment.Builder(
            typeCondition = "Series",
            possibleTypes = listOf("Series")
        )
            .selections(
                selections = SeriesWithPersonalizedContentSelections.selections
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
            name = "isFavorite",
            type = GraphQLBoolean.type
        )
            .build(),
        CompiledField.Builder(
            name = "upcomingEpisode",
            type = UpcomingEpisode.objectType
        )
            .selections(
                selections = upcomingEpisodeSelections
            )
            .build(),
        CompiledField.Builder(
            name = "allSeasonLinks",
            type = CompiledFieldBuilders.listType(SeasonLink.type)
        )
            .selections(
                selections = allSeasonLinksSelections
            )
            .build(),
        CompiledField.Builder(
            name = "upsell",
            type = SeriesUpsell.type
        )
            .selections(
                selections = upsellFields
            )
            .build(),
        CompiledField.Builder(
            name = "hasPanels",
            type = GraphQLBoolean.type.notNull()
        )
            .build(),
        CompiledField.Builder(
            name = "panels",
            type = CdpPanels.type.notNull()
        )
            .arguments(
                arguments = listOf(
                    CompiledArgument.Builder(
                        name = "input",
                        value = mapOf(CompiledFieldBuilders.argumentEntry("panelLimit", "limit"), "offset" to 0)
                    )
                        .build()
                )
            )
            .selections(
                selections = panelsSelections
            )
            .build(),
        CompiledField.Builder(
            name = "recommendations",
            type = MediaRecommendationsResult.type.notNull()
        )
            .arguments(
                arguments = listOf(
                    CompiledArgument.Builder(
                        name = "input",
                        value = mapOf(CompiledFieldBuilders.argumentEntry("recommendationsLimit", "limit"), "offset" to 0,
                            "types" to "SERIES")
                    )
                        .build()
                )
            )
            .selections(
                selections = recommendationsSelections
            )
            .build()
      )
}
