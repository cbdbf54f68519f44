/*
 * Describes, as Apollo compiled selections, every field the client requests on an Episode,
 * including its nested series, images, dates, ratings, progress and upsell. Small lists are
 * declared first and then nested as sub-selections of larger ones, ending in episodeFields, which
 * other selection objects embed. Most object-typed fields pair a __typename field with one inline
 * fragment whose type condition names a single concrete type. That fragment reuses a field list
 * from another selection object, the same shape a named fragment spread produces. Nullability is
 * carried in each field type through notNull and list, so the types state which values may come
 * back null.
 */
package se.tv4.tv4play.gatewayapi.graphql.fragment.selections

import com.apollographql.apollo3.api.CompiledCondition
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CompiledFragment
import com.apollographql.apollo3.api.CompiledSelection
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.notNull
import se.tv4.tv4play.gatewayapi.graphql.type.Access
import se.tv4.tv4play.gatewayapi.graphql.type.DateTime
import se.tv4.tv4play.gatewayapi.graphql.type.Duration
import se.tv4.tv4play.gatewayapi.graphql.type.EpisodeImages
import se.tv4.tv4play.gatewayapi.graphql.type.EpisodeUpsell
import se.tv4.tv4play.gatewayapi.graphql.type.GraphQLBoolean
import se.tv4.tv4play.gatewayapi.graphql.type.GraphQLFloat
import se.tv4.tv4play.gatewayapi.graphql.type.GraphQLID
import se.tv4.tv4play.gatewayapi.graphql.type.GraphQLInt
import se.tv4.tv4play.gatewayapi.graphql.type.GraphQLString
import se.tv4.tv4play.gatewayapi.graphql.type.Image
import se.tv4.tv4play.gatewayapi.graphql.type.MediaClassification
import se.tv4.tv4play.gatewayapi.graphql.type.ParentalRating
import se.tv4.tv4play.gatewayapi.graphql.type.Progress
import se.tv4.tv4play.gatewayapi.graphql.type.SeasonLink
import se.tv4.tv4play.gatewayapi.graphql.type.Series
import se.tv4.tv4play.gatewayapi.graphql.type.SeriesImages
import se.tv4.tv4play.gatewayapi.graphql.type.Synopsis

/**
 * Kotlin initializes these properties top to bottom when the object is first accessed, so every
 * list must stay declared below the lists it embeds. References to other selection objects, such
 * as SynopsisSelections, initialize those objects when they are first read.
 */
object EpisodeSelections {
    /**
     * Sub-selection for the non-null synopsis field: __typename plus an inline fragment on
     * Synopsis that pulls in SynopsisSelections.fields.
     */
    val synopsisSelections: List<CompiledSelection> = listOf(
        CompiledField.Builder(
            name = "__typename",
            type = GraphQLString.type.notNull()
        ).build(),
        CompiledFragment.Builder(
            typeCondition = "Synopsis",
            possibleTypes = listOf("Synopsis"),
        ).selections(
            selections = SynopsisSelections.fields,
        ).build(),
    )

    /**
     * Shape of each element of allSeasonLinks; the fragment applies only when __typename is
     * SeasonLink, its sole possible type.
     */
    val seasonLinkSelections: List<CompiledSelection> = listOf(
        CompiledField.Builder(
            name = "__typename",
            type = GraphQLString.type.notNull()
        ).build(),
        CompiledFragment.Builder(
            typeCondition = "SeasonLink",
            possibleTypes = listOf("SeasonLink"),
        ).selections(
            selections = SeasonLinkSelections.seasonLinkFields,
        ).build(),
    )

    /**
     * Shape of the series-level parentalRating. That field is nullable, so this set is only read
     * when a rating object is present.
     */
    val parentalRatingSelections: List<CompiledSelection> = listOf(
        CompiledField.Builder(
            name = "__typename",
            type = GraphQLString.type.notNull()
        ).build(),
        CompiledFragment.Builder(
            typeCondition = "ParentalRating",
            possibleTypes = listOf("ParentalRating"),
        ).selections(
            selections = ParentalRatingSelections.parentalRatingFields,
        ).build(),
    )

    /**
     * Same content as main16x9Selections, both embedding ImageSelections.imageFields. They are
     * separate lists, so editing one leaves the other unchanged.
     */
    val logoSelections: List<CompiledSelection> = listOf(
        CompiledField.Builder(
            name = "__typename",
            type = GraphQLString.type.notNull()
        ).build(),
        CompiledFragment.Builder(
            typeCondition = "Image",
            possibleTypes = listOf("Image"),
        ).selections(
            selections = ImageSelections.imageFields,
        ).build(),
    )

    /**
     * Shape of the series main16x9 image; the plain image fields, not the metadata variant used
     * for episode images.
     */
    val main16x9Selections: List<CompiledSelection> = listOf(
        CompiledField.Builder(
            name = "__typename",
            type = GraphQLString.type.notNull()
        ).build(),
        CompiledFragment.Builder(
            typeCondition = "Image",
            possibleTypes = listOf("Image"),
        ).selections(
            selections = ImageSelections.imageFields,
        ).build(),
    )

    /**
     * Fields of the series images object. logo may come back null, while main16x9 is declared
     * non-null.
     */
    val seriesImageFields = listOf(
        CompiledField.Builder(
            name = "logo",
            type = Image.type,
        ).selections(logoSelections).build(),
        CompiledField.Builder(
            name = "main16x9",
            type = Image.type.notNull(),
        ).selections(main16x9Selections).build()
    )

    /**
     * Series sub-selection used by the episode's series field. genres is a non-null list of
     * non-null strings, so an empty list fits but a null list or a null entry does not.
     * allSeasonLinks follows the same list rule, and parentalRating is the only nullable object
     * here.
     */
    val seriesFields = listOf(
        CompiledField.Builder(
            name = "id",
            type = GraphQLID.type.notNull(),
        ).build(),
        CompiledField.Builder(
            name = "title",
            type = GraphQLString.type.notNull(),
        ).build(),
        CompiledField.Builder(
            name = "genres",
            type = GraphQLString.type.notNull().list().notNull(),
        ).build(),
        CompiledField.Builder(
            name = "allSeasonLinks",
            type = SeasonLink.type.notNull().list().notNull(),
        ).selections(seasonLinkSelections).build(),
        CompiledField.Builder(
            name = "parentalRating",
            type = ParentalRating.type,
        ).selections(parentalRatingSelections).build(),
        CompiledField.Builder(
            name = "images",
            type = SeriesImages.type.notNull(),
        ).selections(seriesImageFields).build()
    )


    /**
     * playableFrom, playableUntil and liveEventEnd each get their own copy of this DateTime shape,
     * all embedding DateTimeSelections.dateTimeFields. The three fields themselves are nullable in
     * episodeFields, so any of them may be absent.
     */
    val playableFromSelections = listOf(
        CompiledField.Builder(
            name = "__typename",
            type = GraphQLString.type.notNull()
        ).build(),
        CompiledFragment.Builder(
            typeCondition = "DateTime",
            possibleTypes = listOf("DateTime"),
        ).selections(
            selections = DateTimeSelections.dateTimeFields,
        ).build(),
    )

    /**
     * Same shape as playableFromSelections, attached to playableUntil.
     */
    val playableUntilSelections = listOf(
        CompiledField.Builder(
            name = "__typename",
            type = GraphQLString.type.notNull()
        ).build(),
        CompiledFragment.Builder(
            typeCondition = "DateTime",
            possibleTypes = listOf("DateTime"),
        ).selections(
            selections = DateTimeSelections.dateTimeFields,
        ).build(),
    )

    /**
     * Same shape again, attached to liveEventEnd.
     */
    val liveEventEndSelections = listOf(
        CompiledField.Builder(
            name = "__typename",
            type = GraphQLString.type.notNull()
        ).build(),
        CompiledFragment.Builder(
            typeCondition = "DateTime",
            possibleTypes = listOf("DateTime"),
        ).selections(
            selections = DateTimeSelections.dateTimeFields,
        ).build(),
    )

    /**
     * Episode-level rating shape, with the same content as parentalRatingSelections and
     * mediaParentalRatingSelections.
     */
    val episodeParentalRatingSelections: List<CompiledSelection> =
        listOf(
            CompiledField.Builder(
                name = "__typename",
                type = GraphQLString.type.notNull()
            ).build(),
            CompiledFragment.Builder(
                typeCondition = "ParentalRating",
                possibleTypes = listOf("ParentalRating"),
            ).selections(
                selections = ParentalRatingSelections.parentalRatingFields,
            ).build(),
        )

    /**
     * Image shape with extra metadata, taken from ImageWithMetaSelections rather than from the
     * plain ImageSelections used for series images.
     */
    val imageWithMetaSelections: List<CompiledSelection> = listOf(
        CompiledField.Builder(
            name = "__typename",
            type = GraphQLString.type.notNull()
        ).build(),
        CompiledFragment.Builder(
            typeCondition = "Image",
            possibleTypes = listOf("Image"),
        ).selections(
            selections = ImageWithMetaSelections.imageWithMetaFields,
        ).build(),
    )

    /**
     * Episode images request only main16x9, declared non-null, using the metadata-bearing image
     * shape above.
     */
    val episodeImageFields: List<CompiledSelection> =
        listOf(
            CompiledField.Builder(
                name = "main16x9",
                type = Image.type.notNull()
            ).selections(
                selections = imageWithMetaSelections,
            ).build(),
        )

    /**
     * Both fields are non-null inside a progress object. The progress field itself is nullable and
     * conditional in episodeFields, so a missing object is normal.
     */
    val progressFields: List<CompiledSelection> =
        listOf(
            CompiledField.Builder(
                name = "percent",
                type = GraphQLFloat.type.notNull(),
            ).build(),
            CompiledField.Builder(
                name = "timeLeft",
                type = GraphQLString.type.notNull(),
            ).build(),
        )

    /**
     * Access object reduced to a single non-null hasAccess flag.
     */
    val accessFields: List<CompiledSelection> =
        listOf(
            CompiledField.Builder(
                name = "hasAccess",
                type = GraphQLBoolean.type.notNull(),
            ).build(),
        )

    /**
     * Duration shape built like the others: __typename plus an inline fragment over
     * DurationSelections.durationFields.
     */
    val durationSelections: List<CompiledSelection> =
        listOf(
            CompiledField.Builder(
                name = "__typename",
                type = GraphQLString.type.notNull()
            ).build(),
            CompiledFragment.Builder(
                typeCondition = "Duration",
                possibleTypes = listOf("Duration"),
            ).selections(
                selections = DurationSelections.durationFields,
            ).build(),
        )

    /**
     * Third copy of the ParentalRating shape, attached to the second parentalRating entry in
     * episodeFields.
     */
    val mediaParentalRatingSelections: List<CompiledSelection> =
        listOf(
            CompiledField.Builder(
                name = "__typename",
                type = GraphQLString.type.notNull()
            ).build(),
            CompiledFragment.Builder(
                typeCondition = "ParentalRating",
                possibleTypes = listOf("ParentalRating"),
            ).selections(
                selections = ParentalRatingSelections.parentalRatingFields,
            ).build(),
        )

    /**
     * Upsell fields are listed directly, with no __typename or fragment wrapper. All three are
     * non-null whenever the nullable upsell object is present.
     */
    val upsellFields = listOf(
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

    val episodeFields: List<CompiledSelection> =
        listOf(
            CompiledField.Builder(
                name = "id",
                type = GraphQLID.type.notNull(),
            ).build(),
            CompiledField.Builder(
                name = "slug",
                type = GraphQLString.type.notNull(),
            ).build(),
            CompiledField.Builder(
                name = "title",
                type = GraphQLString.type.notNull(),
            ).build(),
            CompiledField.Builder(
                name = "extendedTitle",
                type = GraphQLString.type.notNull(),
            ).build(),
            CompiledField.Builder(
                name = "synopsis",
                type = Synopsis.type.notNull(),
            ).selections(synopsisSelections,).build(),
            CompiledField.Builder(
                name = "seasonId",
                type = GraphQLID.type.notNull(),
            ).build(),
            CompiledField.Builder(
                name = "series",
                type = Series.type,
            ).selections(seriesFields).build(),
            CompiledField.Builder(
                name = "episodeNumber",
                type = GraphQLInt.type,
            ).build(),
            CompiledField.Builder(
                name = "playableFrom",
                type = DateTime.type,
            ).selections(playableFromSelections,).build(),
            CompiledField.Builder(
                name = "playableUntil",
                type = DateTime.type,
            ).selections(playableUntilSelections,).build(),
            CompiledField.Builder(
                name = "liveEventEnd",
                type = DateTime.type,
            ).selections(liveEventEndSelections,).build(),
            CompiledField.Builder(
                name = "isLiveContent",
                type = GraphQLBoolean.type.notNull(),
            ).alias("isLiveContentEpisode").build(),

            CompiledField.Builder(
                name = "parentalRating",
                type = ParentalRating.type,
            ).selections(episodeParentalRatingSelections,).build(),
            CompiledField.Builder(
                name = "images",
                type = EpisodeImages.type.notNull()).selections(episodeImageFields).build(),
            CompiledField.Builder(
                name = "isPollFeatureEnabled",
                type = GraphQLBoolean.type.notNull(),
            ).build(),
            CompiledField.Builder(
                name = "progress",
                type = Progress.type,
            ).condition(
                condition = listOf(
                    CompiledCondition(
                        name = "skipProgress", inverted = true,
                    )
                )
            ).selections(progressFields).build(),
            CompiledField.Builder(
                name = "isLiveContent",
                type = GraphQLBoolean.type.notNull(),
            ).build(),
            CompiledField.Builder(
                name ="access",
                type = Access.type.notNull(),
            ).selections(accessFields,).build(),
            CompiledField.Builder(
                name = "duration",
                type = Duration.type.notNull(),
            ).selections(durationSelections,).build(),
            CompiledField.Builder(
                name = "parentalRating",
                type = ParentalRating.type,
            ).selections(mediaParentalRatingSelections,).build(),
            CompiledField.Builder(
                name = "mediaClassification",
                type = MediaClassification.type.notNull(),
            ).build(),
            CompiledField.Builder(
                name = "upsell",
                type = EpisodeUpsell.type,
            ).selections(upsellFields).build(),
            CompiledField.Builder(
                name="offlineDownloadAllowed",
                type = GraphQLBoolean.type
            ).build(),
        )
}
