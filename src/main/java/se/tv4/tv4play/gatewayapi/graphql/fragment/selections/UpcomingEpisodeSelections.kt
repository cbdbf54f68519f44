/*
 * Declares, as Apollo compiled selections, the fields an upcoming episode fragment requests and
 * the type of each. The fields list at the end is the entry point. playableFrom reuses
 * DateTimeSelections through an inline DateTime fragment, and upsell selects three plain strings.
 * seriesImages points at the images list, whose three children each reuse ImageSelections through
 * an Image fragment. Helpers are declared above their users because object properties initialize
 * in order.
 */
package se.tv4.tv4play.gatewayapi.graphql.fragment.selections

import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CompiledFragment
import com.apollographql.apollo3.api.notNull
import se.tv4.tv4play.gatewayapi.graphql.type.DateTime
import se.tv4.tv4play.gatewayapi.graphql.type.GraphQLID
import se.tv4.tv4play.gatewayapi.graphql.type.GraphQLString
import se.tv4.tv4play.gatewayapi.graphql.type.Image
import se.tv4.tv4play.gatewayapi.graphql.type.UpcomingEpisodeImages
import se.tv4.tv4play.gatewayapi.graphql.type.UpcomingEpisodeUpsell

object UpcomingEpisodeSelections {

    /**
     * DateTime is treated as an object type here, so the value comes back as an object carrying
     * __typename and the DateTimeSelections fields, not as a scalar string.
     */
    val dateTimeFragmentSelections = listOf(
        CompiledField.Builder(
            name = "__typename",
            type = GraphQLString.type.notNull(),
        ).build(),
        CompiledFragment.Builder(
            typeCondition = "DateTime",
            possibleTypes = listOf("DateTime"),
        ).selections(
            selections = DateTimeSelections.dateTimeFields,
        ).build(),
    )

    /**
     * All three upsell strings are non-null, while upsell itself is nullable in fields. So either
     * the whole block is present with every value, or it is absent.
     */
    val upsell = listOf(
        CompiledField.Builder(
            name = "tierName",
            type = GraphQLString.type.notNull(),
        ).build(),
        CompiledField.Builder(
            name = "tierId",
            type = GraphQLString.type.notNull(),
        ).build(),
        CompiledField.Builder(
            name = "labelText",
            type = GraphQLString.type.notNull(),
        ).build(),
    )

    /**
     * logo, main16x9 and main16x9Annotated hold the same __typename plus Image fragment selection,
     * kept as separate lists, one per image field in images.
     */
    val logo = listOf(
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

    val main16x9 = listOf(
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

    val main16x9Annotated = listOf(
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

    /**
     * Only logo is nullable here. Both 16x9 images are declared non-null, so seriesImages, which
     * is itself required, must include them.
     */
    val images = listOf(
        CompiledField.Builder(
            name = "logo",
            type = Image.type,
        ).selections(
            selections = logo,
        ).build(),
        CompiledField.Builder(
            name = "main16x9",
            type = Image.type.notNull(),
        ).selections(
            selections = main16x9,
        ).build(),
        CompiledField.Builder(
            name = "main16x9Annotated",
            type = Image.type.notNull(),
        ).selections(
            selections = main16x9Annotated,
        ).build(),
    )

    /**
     * id, title, seasonId, seasonTitle and seriesImages are declared non-null. playableFrom and
     * upsell may be null, so readers must handle either being absent.
     */
    val fields = listOf(
        CompiledField.Builder(
            name = "id",
            type = GraphQLID.type.notNull(),
        ).build(),
        CompiledField.Builder(
            name = "title",
            type = GraphQLString.type.notNull(),
        ).build(),
        CompiledField.Builder(
            name = "seasonId",
            type = GraphQLID.type.notNull(),
        ).build(),
        CompiledField.Builder(
            name = "seasonTitle",
            type = GraphQLString.type.notNull(),
        ).build(),
        CompiledField.Builder(
            name = "playableFrom",
            type = DateTime.type,
        ).selections(
            selections = dateTimeFragmentSelections,
        ).build(),
        CompiledField.Builder(
            name = "upsell",
            type = UpcomingEpisodeUpsell.type,
        ).selections(
            selections = upsell,
        ).build(),
        CompiledField.Builder(
            name = "seriesImages",
            type = UpcomingEpisodeImages.type.notNull(),
        ).selections(
            selections = images,
        ).build(),
    )
}
