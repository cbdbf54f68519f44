/*
 * Defines the shared field tree for a sport event as Apollo compiled selections, which
 * SportEventPlaybackSelections and SportEventWithCdpContentSelections splice in through their
 * SportEvent fragments. The top-level fields list reads scalars directly and reaches nested
 * objects through the smaller lists declared above it: date-time wrappers, synopsis, a six-slot
 * images object, trailers, access and upsell. Each nested object list begins with __typename,
 * followed by a fragment on its one concrete type, and the inner field lists come from
 * DateTimeSelections, ImageSelections, ImageWithMetaSelections and SynopsisSelections. Kotlin
 * initialises object properties in declaration order, so each list sits above every list that
 * reads it.
 */
package se.tv4.tv4play.gatewayapi.graphql.fragment.selections

import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CompiledFragment
import com.apollographql.apollo3.api.CompiledSelection
import com.apollographql.apollo3.api.CustomScalarType
import com.apollographql.apollo3.api.ObjectType
import com.apollographql.apollo3.api.notNull
import se.tv4.tv4play.gatewayapi.graphql.type.Access
import se.tv4.tv4play.gatewayapi.graphql.type.DateTime
import se.tv4.tv4play.gatewayapi.graphql.type.GraphQLBoolean
import se.tv4.tv4play.gatewayapi.graphql.type.GraphQLID
import se.tv4.tv4play.gatewayapi.graphql.type.GraphQLString
import se.tv4.tv4play.gatewayapi.graphql.type.Image
import se.tv4.tv4play.gatewayapi.graphql.type.SportEventImages
import se.tv4.tv4play.gatewayapi.graphql.type.SportEventUpsell
import se.tv4.tv4play.gatewayapi.graphql.type.Synopsis
import se.tv4.tv4play.gatewayapi.graphql.type.Trailers

object SportEventSelections {

    /**
     * The GraphQL String scalar, reused for __typename and for most text fields and wrapped in
     * notNull() wherever the field is required.
     */
    private val stringType: CustomScalarType = GraphQLString.type

    /**
     * Taken from DateTimeSelections, so all three date-time lists below share the same inner
     * fields. Reading it here initialises that object on first access if it is not yet
     * initialised.
     */
    private val dateTimeFields: List<CompiledSelection> = DateTimeSelections.dateTimeFields

    /**
     * The richer image field list, used only for the main16x9 and poster2x3 slots; the other four
     * image slots use the plain imageFields below.
     */
    private val imageWithMetaFields: List<CompiledSelection> = ImageWithMetaSelections.imageWithMetaFields

    private val imageFields: List<CompiledSelection> = ImageSelections.imageFields

    /**
     * The shared object type for all six image slots; only logo and brandLogo leave it nullable.
     */
    private val imageType: ObjectType = Image.type


    /**
     * Used for playableFrom. The __typename entry lets the runtime test the returned object
     * against the DateTime condition, and only then are dateTimeFields applied.
     */
    val dateTimeSelections: List<CompiledSelection> = listOf(
        CompiledField.Builder(
            name = "__typename",
            type = stringType.notNull(),
        )
            .build(),
        CompiledFragment.Builder(
            typeCondition = "DateTime",
            possibleTypes = listOf("DateTime"),
        )
            .selections(
                selections = dateTimeFields,
            )
            .build(),
    )

    /**
     * Same contents as dateTimeSelections but a separate list, used for playableUntil; changing
     * one list does not change the other.
     */
    val playableUntilSelections: List<CompiledSelection> = listOf(
        CompiledField.Builder(
            name = "__typename",
            type = stringType.notNull(),
        )
            .build(),
        CompiledFragment.Builder(
            typeCondition = "DateTime",
            possibleTypes = listOf("DateTime"),
        )
            .selections(
                selections = dateTimeFields,
            )
            .build(),
    )

    /**
     * Used for liveEventEnd and again identical to the other two date-time lists, so a new
     * date-time subfield must go into dateTimeFields to reach all three.
     */
    val liveEventEndSelections: List<CompiledSelection> = listOf(
        CompiledField.Builder(
            name = "__typename",
            type = stringType.notNull(),
        )
            .build(),
        CompiledFragment.Builder(
            typeCondition = "DateTime",
            possibleTypes = listOf("DateTime"),
        )
            .selections(
                selections = dateTimeFields,
            )
            .build(),
    )

    /**
     * Wraps SynopsisSelections.fields in a Synopsis fragment; the synopsis field that uses this
     * list is declared non-null in fields.
     */
    val synopsisSelections: List<CompiledSelection> = listOf(
        CompiledField.Builder(
            name = "__typename",
            type = stringType.notNull(),
        )
            .build(),
        CompiledFragment.Builder(
            typeCondition = "Synopsis",
            possibleTypes = listOf("Synopsis"),
        )
            .selections(
                selections = SynopsisSelections.fields,
            )
            .build(),
    )

    /**
     * For the required main16x9 slot; like poster2x3Selections, it applies imageWithMetaFields
     * rather than the plain imageFields.
     */
    val main16x9Selections: List<CompiledSelection> = listOf(
        CompiledField.Builder(
            name = "__typename",
            type = stringType.notNull(),
        )
            .build(),
        CompiledFragment.Builder(
            typeCondition = "Image",
            possibleTypes = listOf("Image"),
        )
            .selections(
                selections = imageWithMetaFields,
            )
            .build(),
    )

    /**
     * For main16x9Annotated. Although it shares the 16x9 name with the slot above, it applies the
     * plain imageFields list instead of imageWithMetaFields.
     */
    val main16x9AnnotatedSelections: List<CompiledSelection> = listOf(
        CompiledField.Builder(
            name = "__typename",
            type = stringType.notNull(),
        )
            .build(),
        CompiledFragment.Builder(
            typeCondition = "Image",
            possibleTypes = listOf("Image"),
        )
            .selections(
                selections = imageFields,
            )
            .build(),
    )

    /**
     * For cover2x3; its contents match logoSelections and brandLogoSelections, yet each slot keeps
     * its own list.
     */
    val cover2x3Selections: List<CompiledSelection> = listOf(
        CompiledField.Builder(
            name = "__typename",
            type = stringType.notNull(),
        )
            .build(),
        CompiledFragment.Builder(
            typeCondition = "Image",
            possibleTypes = listOf("Image"),
        )
            .selections(
                selections = imageFields,
            )
            .build(),
    )

    /**
     * For poster2x3, the second and last slot that uses imageWithMetaFields.
     */
    val poster2x3Selections: List<CompiledSelection> = listOf(
        CompiledField.Builder(
            name = "__typename",
            type = stringType.notNull(),
        )
            .build(),
        CompiledFragment.Builder(
            typeCondition = "Image",
            possibleTypes = listOf("Image"),
        )
            .selections(
                selections = imageWithMetaFields,
            )
            .build(),
    )

    /**
     * For the nullable logo slot; when the server returns null for logo, there is no object for
     * this selection to apply to.
     */
    val logoSelections: List<CompiledSelection> = listOf(
        CompiledField.Builder(
            name = "__typename",
            type = stringType.notNull(),
        )
            .build(),
        CompiledFragment.Builder(
            typeCondition = "Image",
            possibleTypes = listOf("Image"),
        )
            .selections(
                selections = imageFields,
            )
            .build(),
    )

    /**
     * For the nullable brandLogo slot, built the same way as logoSelections.
     */
    val brandLogoSelections: List<CompiledSelection> = listOf(
        CompiledField.Builder(
            name = "__typename",
            type = stringType.notNull(),
        )
            .build(),
        CompiledFragment.Builder(
            typeCondition = "Image",
            possibleTypes = listOf("Image"),
        )
            .selections(
                selections = imageFields,
            )
            .build(),
    )

    /**
     * Selections inside the non-null images object: main16x9, main16x9Annotated, cover2x3 and
     * poster2x3 are required Image values, while logo and brandLogo may be null. Each slot points
     * at its own list declared above, so this list must come after all six.
     */
    val imagesSelections: List<CompiledField> = listOf(
        CompiledField.Builder(
            name = "main16x9",
            type = imageType.notNull(),
        )
            .selections(
                selections = main16x9Selections,
            )
            .build(),
        CompiledField.Builder(
            name = "main16x9Annotated",
            type = imageType.notNull(),
        )
            .selections(
                selections = main16x9AnnotatedSelections,
            )
            .build(),
        CompiledField.Builder(
            name = "cover2x3",
            type = imageType.notNull(),
        )
            .selections(
                selections = cover2x3Selections,
            )
            .build(),
        CompiledField.Builder(
            name = "poster2x3",
            type = imageType.notNull(),
        )
            .selections(
                selections = poster2x3Selections,
            )
            .build(),
        CompiledField.Builder(
            name = "logo",
            type = imageType,
        )
            .selections(
                selections = logoSelections,
            )
            .build(),
        CompiledField.Builder(
            name = "brandLogo",
            type = imageType,
        )
            .selections(
                selections = brandLogoSelections,
            )
            .build(),
    )

    /**
     * Declared below imagesSelections but above accessSelections and fields, the first lists that
     * use it; moving it lower would let those lists read it before it is assigned.
     */
    private val booleanType: CustomScalarType = GraphQLBoolean.type

    /**
     * The object type of playableFrom, playableUntil and liveEventEnd, which are all left nullable
     * in fields.
     */
    private val dateTimeType: ObjectType = DateTime.type

    /**
     * Inner field of the nullable trailers object. mp4 is itself nullable, so a trailers object
     * that is present may still carry no mp4 value.
     */
    val trailersSelections: List<CompiledField> = listOf(
        CompiledField.Builder(
            name = "mp4",
            type = stringType,
        )
            .build(),
    )

    /**
     * Inner field of the required access object. hasAccess is non-null, so a returned access
     * object always states true or false.
     */
    val accessSelections: List<CompiledField> = listOf(
        CompiledField.Builder(
            name = "hasAccess",
            type = booleanType.notNull(),
        )
            .build(),
    )

    /**
     * Inner fields of upsell. The upsell object itself may be null, but when it is present
     * tierName, tierId and labelText are all required strings.
     */
    val upsellSelections: List<CompiledField> = listOf(
        CompiledField.Builder(
            name = "tierName",
            type = stringType.notNull(),
        )
            .build(),
        CompiledField.Builder(
            name = "tierId",
            type = stringType.notNull(),
        )
            .build(),
        CompiledField.Builder(
            name = "labelText",
            type = stringType.notNull(),
        )
            .build(),
    )

    /**
     * Fields of a SportEvent, spliced in by other fragments. id, slug, title, studio,
     * isLiveContent, synopsis, images, access and isStartOverEnabled are non-null, and every other
     * field may be null. isLiveContent carries the alias isLiveContentSportEvent, so its value
     * comes back under that key rather than isLiveContent, and readers of the response must use
     * the alias. Note that studio is a required Boolean while inStudio is a nullable String.
     */
    val fields: List<CompiledField> = listOf(
        CompiledField.Builder(
            name = "id",
            type = GraphQLID.type.notNull(),
        )
            .build(),
        CompiledField.Builder(
            name = "slug",
            type = stringType.notNull(),
        )
            .build(),
        CompiledField.Builder(
            name = "title",
            type = stringType.notNull(),
        )
            .build(),
        CompiledField.Builder(name = "genre", type = stringType).build(),
        CompiledField.Builder(name = "league", type = stringType).build(),
        CompiledField.Builder(name = "season", type = stringType).build(),
        CompiledField.Builder(name = "round", type = stringType).build(),
        CompiledField.Builder(name = "commentators", type = stringType).build(),
        CompiledField.Builder(name = "country", type = stringType).build(),
        CompiledField.Builder(name = "arena", type = stringType).build(),
        CompiledField.Builder(
            name = "studio",
            type = booleanType.notNull(),
        )
            .build(),
        CompiledField.Builder(name = "inStudio", type = stringType).build(),
        CompiledField.Builder(name = "productionYear", type = stringType).build(),
        CompiledField.Builder(
            name = "isLiveContent",
            type = booleanType.notNull(),
        )
            .alias("isLiveContentSportEvent")
            .build(),
        CompiledField.Builder(
            name = "playableFrom",
            type = dateTimeType,
        )
            .selections(
                selections = dateTimeSelections,
            )
            .build(),
        CompiledField.Builder(name = "playableUntil", type = dateTimeType)
            .selections(selections = playableUntilSelections)
            .build(),
        CompiledField.Builder(name = "liveEventEnd", type = dateTimeType)
            .selections(selections = liveEventEndSelections)
            .build(),
        CompiledField.Builder(
            name = "synopsis",
            type = Synopsis.type.notNull(),
        )
            .selections(
                selections = synopsisSelections,
            )
            .build(),
        CompiledField.Builder(
            name = "images",
            type = SportEventImages.type.notNull(),
        )
            .selections(
                selections = imagesSelections,
            )
            .build(),
        CompiledField.Builder(
            name = "trailers",
            type = Trailers.type,
        )
            .selections(
                selections = trailersSelections,
            )
            .build(),
        CompiledField.Builder(
            name = "access",
            type = Access.type.notNull(),
        )
            .selections(
                selections = accessSelections,
            )
            .build(),
        CompiledField.Builder(
            name = "upsell",
            type = SportEventUpsell.type,
        )
            .selections(
                selections = upsellSelections,
            )
            .build(),
        CompiledField.Builder(
            name = "isStartOverEnabled",
            type = booleanType.notNull(),
        )
            .build(),
        CompiledField.Builder(name = "editorialInfoText", type = stringType).build(),
        CompiledField.Builder(name = "humanCallToAction", type = stringType).build(),
    )
}
