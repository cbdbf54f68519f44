/*
 * Describes, as Apollo compiled selection trees, the movie data a query asks for, so the Apollo
 * runtime and its normalized cache know which fields, types and nested objects to read and write.
 * movieFields is the root list, and each of its fields that has a sub-selection points at one of
 * the smaller lists above it. Most of those smaller lists pair a non-null __typename with a
 * fragment whose field list lives in another Selections object. A Kotlin object runs its property
 * initializers in textual order, so every smaller list must stay declared above movieFields, which
 * reads it.
 */
package se.tv4.tv4play.gatewayapi.graphql.fragment.selections

import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CompiledFragment
import com.apollographql.apollo3.api.CompiledSelection
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.notNull
import se.tv4.tv4play.gatewayapi.graphql.type.Access
import se.tv4.tv4play.gatewayapi.graphql.type.Country
import se.tv4.tv4play.gatewayapi.graphql.type.DateTime
import se.tv4.tv4play.gatewayapi.graphql.type.Duration
import se.tv4.tv4play.gatewayapi.graphql.type.GraphQLBoolean
import se.tv4.tv4play.gatewayapi.graphql.type.GraphQLID
import se.tv4.tv4play.gatewayapi.graphql.type.GraphQLString
import se.tv4.tv4play.gatewayapi.graphql.type.Label
import se.tv4.tv4play.gatewayapi.graphql.type.MediaClassification
import se.tv4.tv4play.gatewayapi.graphql.type.MovieCredits
import se.tv4.tv4play.gatewayapi.graphql.type.MovieImages
import se.tv4.tv4play.gatewayapi.graphql.type.MovieUpsell
import se.tv4.tv4play.gatewayapi.graphql.type.ParentalRating
import se.tv4.tv4play.gatewayapi.graphql.type.Synopsis
import se.tv4.tv4play.gatewayapi.graphql.type.Trailers

object MovieSelections {
    /**
     * __typename is asked for first so the fragment that follows can be matched. When the label
     * object's __typename is "Label", the fields of LabelSelections.labelFields apply; with any
     * other type name, only __typename is selected.
     */
    @JvmField
    val labelFragment: List<CompiledSelection> = listOf(
        CompiledField.Builder(
            name = "__typename",
            type = GraphQLString.type.notNull()
        ).build(),
        CompiledFragment.Builder(
            typeCondition = "Label",
            possibleTypes = listOf("Label")
        ).selections(LabelSelections.labelFields).build()
    )

    /**
     * Same __typename-plus-fragment shape as labelFragment, attached in movieFields to synopsis,
     * which is declared non-null there.
     */
    @JvmField
    val synopsisFragment: List<CompiledSelection> = listOf(
        CompiledField.Builder(
            name = "__typename",
            type = GraphQLString.type.notNull()
        ).build(),
        CompiledFragment.Builder(
            typeCondition = "Synopsis",
            possibleTypes = listOf("Synopsis")
        ).selections(SynopsisSelections.fields).build()
    )

    /**
     * Images here come from MovieImagesSelections.imageFields. MovieWithCdpContentSelections adds
     * a second selection with its own field list on the same images field.
     */
    @JvmField
    val imagesFragment: List<CompiledSelection> = listOf(
        CompiledField.Builder(
            name = "__typename",
            type = GraphQLString.type.notNull()
        ).build(),
        CompiledFragment.Builder(
            typeCondition = "MovieImages",
            possibleTypes = listOf("MovieImages")
        ).selections(MovieImagesSelections.imageFields).build()
    )

    /**
     * This list and playableUntilFragment are built the same way, and both select
     * DateTimeSelections.dateTimeFields, so a change to those fields reaches both playableFrom and
     * playableUntil.
     */
    @JvmField
    val playableFromFragment: List<CompiledSelection> = listOf(
        CompiledField.Builder(
            name = "__typename",
            type = GraphQLString.type.notNull()
        ).build(),
        CompiledFragment.Builder(
            typeCondition = "DateTime",
            possibleTypes = listOf("DateTime")
        ).selections(DateTimeSelections.dateTimeFields).build()
    )

    /**
     * movieFields attaches this list to the nullable playableUntil field, so a movie with no end
     * value gives null and none of these fields.
     */
    @JvmField
    val playableUntilFragment: List<CompiledSelection> = listOf(
        CompiledField.Builder(
            name = "__typename",
            type = GraphQLString.type.notNull()
        ).build(),
        CompiledFragment.Builder(
            typeCondition = "DateTime",
            possibleTypes = listOf("DateTime")
        ).selections(DateTimeSelections.dateTimeFields).build()
    )

    /**
     * Selected directly, with no __typename or fragment, so the access object in a response
     * carries just the non-null hasAccess boolean.
     */
    @JvmField
    val accessFields: List<CompiledSelection> = listOf(
        CompiledField.Builder(
            name = "hasAccess",
            type = GraphQLBoolean.type.notNull()
        ).build()
    )

    /**
     * Wraps DurationSelections.durationFields for the non-null duration field.
     */
    @JvmField
    val durationFragment: List<CompiledSelection> = listOf(
        CompiledField.Builder(
            name = "__typename",
            type = GraphQLString.type.notNull()
        ).build(),
        CompiledFragment.Builder(
            typeCondition = "Duration",
            possibleTypes = listOf("Duration")
        ).selections(DurationSelections.durationFields).build()
    )

    /**
     * Both mp4 and trailers itself are nullable in movieFields, so a movie can give null trailers,
     * or a trailers object whose mp4 is null.
     */
    @JvmField
    val trailersFields: List<CompiledSelection> = listOf(
        CompiledField.Builder(
            name = "mp4",
            type = GraphQLString.type
        ).build()
    )

    /**
     * Applied to each element of productionCountries, a non-null list of non-null Country objects;
     * an empty list is valid and then selects nothing.
     */
    @JvmField
    val productionCountriesFragment: List<CompiledSelection> = listOf(
        CompiledField.Builder(
            name = "__typename",
            type = GraphQLString.type.notNull()
        ).build(),
        CompiledFragment.Builder(
            typeCondition = "Country",
            possibleTypes = listOf("Country")
        ).selections(CountrySelections.countryFields).build()
    )

    /**
     * Wraps MovieCreditsSelections.creditFields for the non-null credits field.
     */
    @JvmField
    val creditsFragment: List<CompiledSelection> = listOf(
        CompiledField.Builder(
            name = "__typename",
            type = GraphQLString.type.notNull()
        ).build(),
        CompiledFragment.Builder(
            typeCondition = "MovieCredits",
            possibleTypes = listOf("MovieCredits")
        ).selections(MovieCreditsSelections.creditFields).build()
    )

    /**
     * Used under the nullable parentalRating field, so a movie without a rating yields null rather
     * than these fields.
     */
    @JvmField
    val parentalRatingFragment: List<CompiledSelection> = listOf(
        CompiledField.Builder(
            name = "__typename",
            type = GraphQLString.type.notNull()
        ).build(),
        CompiledFragment.Builder(
            typeCondition = "ParentalRating",
            possibleTypes = listOf("ParentalRating")
        ).selections(ParentalRatingSelections.parentalRatingFields).build()
    )

    /**
     * All three strings are non-null, but upsell itself is nullable in movieFields. Either the
     * whole object is absent, or tierName, tierId and labelText are all present.
     */
    @JvmField
    val upsellFields: List<CompiledSelection> = listOf(
        CompiledField.Builder(
            name = "tierName",
            type = GraphQLString.type.notNull()
        ).build(),
        CompiledField.Builder(
            name = "tierId",
            type = GraphQLString.type.notNull()
        ).build(),
        CompiledField.Builder(
            name = "labelText",
            type = GraphQLString.type.notNull()
        ).build()
    )

    /**
     * Nullability follows the wrapped types. For example,
     * GraphQLString.type.notNull().list().notNull() for genres means a list that is never null and
     * whose strings are never null, while humanCallToAction, editorialInfoText and productionYear
     * may be null. Fields with no selections, such as isLiveContent or mediaClassification, are
     * leaf values read as they come.
     */
    @JvmField
    val movieFields: List<CompiledSelection> = listOf(
        CompiledField.Builder(
            name = "id",
            type = GraphQLID.type.notNull()
        ).build(),
        CompiledField.Builder(
            name = "slug",
            type = GraphQLString.type.notNull()
        ).build(),
        CompiledField.Builder(
            name = "title",
            type = GraphQLString.type.notNull()
        ).build(),
        CompiledField.Builder(
            name = "humanCallToAction",
            type = GraphQLString.type
        ).build(),
        CompiledField.Builder(
            name = "label",
            type = Label.type
        ).selections(labelFragment).build(),
        CompiledField.Builder(
            name = "editorialInfoText",
            type = GraphQLString.type
        ).build(),
        CompiledField.Builder(
            name = "genres",
            type = GraphQLString.type.notNull().list().notNull()
        ).build(),
        CompiledField.Builder(
            name = "synopsis",
            type = Synopsis.type.notNull()
        ).selections(synopsisFragment).build(),
        CompiledField.Builder(
            name = "images",
            type = MovieImages.type.notNull()
        ).selections(imagesFragment).build(),
        CompiledField.Builder(
            name = "playableFrom",
            type = DateTime.type
        ).selections(playableFromFragment).build(),
        CompiledField.Builder(
            name = "playableUntil",
            type = DateTime.type
        ).selections(playableUntilFragment).build(),
        CompiledField.Builder(
            name = "isLiveContent",
            type = GraphQLBoolean.type.notNull()
        ).build(),
        CompiledField.Builder(
            name = "access",
            type = Access.type.notNull()
        ).selections(accessFields).build(),
        CompiledField.Builder(
            name = "duration",
            type = Duration.type.notNull()
        ).selections(durationFragment).build(),
        CompiledField.Builder(
            name = "trailers",
            type = Trailers.type
        ).selections(trailersFields).build(),
        CompiledField.Builder(
            name = "productionCountries",
            type = Country.type.notNull().list().notNull()
        ).selections(productionCountriesFragment).build(),
        CompiledField.Builder(
            name = "productionYear",
            type = GraphQLString.type
        ).build(),
        CompiledField.Builder(
            name = "credits",
            type = MovieCredits.type.notNull()
        ).selections(creditsFragment).build(),
        CompiledField.Builder(
            name = "parentalRating",
            type = ParentalRating.type
        ).selections(parentalRatingFragment).build(),
        CompiledField.Builder(
            name = "isPollFeatureEnabled",
            type = GraphQLBoolean.type.notNull()
        ).build(),
        CompiledField.Builder(
            name = "mediaClassification",
            type = MediaClassification.type.notNull()
        ).build(),
        CompiledField.Builder(
            name = "upsell",
            type = MovieUpsell.type
        ).selections(upsellFields).build(),
        CompiledField.Builder(
            name = "offlineDownloadAllowed",
            type = GraphQLBoolean.type
        ).build()
    )
}
