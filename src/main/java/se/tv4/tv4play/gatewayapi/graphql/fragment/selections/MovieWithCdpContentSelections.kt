/*
 * Builds on the movie selection: the full MovieSelections.movieFields arrive through a fragment on
 * Movie, and alongside them come a second image field set, favorite and progress state, panels and
 * movie recommendations. The panels and recommendations fields take arguments whose limits come
 * from the operation variables panelLimit and recommendationsLimit, so an operation using
 * movieFields needs both variables defined. Each wrapper list pairs __typename with a single-type
 * fragment. Every list must be initialized above movieFields, which reads them.
 */
package se.tv4.tv4play.gatewayapi.graphql.fragment.selections

import com.apollographql.apollo3.api.CompiledArgument
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CompiledFragment
import com.apollographql.apollo3.api.CompiledSelection
import com.apollographql.apollo3.api.CompiledVariable
import com.apollographql.apollo3.api.notNull
import se.tv4.tv4play.gatewayapi.graphql.type.CdpPanels
import se.tv4.tv4play.gatewayapi.graphql.type.GraphQLBoolean
import se.tv4.tv4play.gatewayapi.graphql.type.GraphQLFloat
import se.tv4.tv4play.gatewayapi.graphql.type.GraphQLString
import se.tv4.tv4play.gatewayapi.graphql.type.MediaRecommendationsResult
import se.tv4.tv4play.gatewayapi.graphql.type.MovieImages
import se.tv4.tv4play.gatewayapi.graphql.type.Progress

object MovieWithCdpContentSelections {
    /**
     * Selects MovieCdpImagesSelections.imageFields on the same images field that
     * MovieSelections.movieFields already selects. GraphQL merges fields with the same response
     * name, so the images object carries both field sets.
     */
    @JvmField
    val movieImagesFragment: List<CompiledSelection> = listOf(
        CompiledField.Builder(
            name = "__typename",
            type = GraphQLString.type.notNull()
        ).build(),
        CompiledFragment.Builder(
            typeCondition = "MovieImages",
            possibleTypes = listOf("MovieImages")
        ).selections(MovieCdpImagesSelections.imageFields).build()
    )

    /**
     * Wraps CdpPanelsSelections.panelItemsSelections for the panels field below.
     */
    @JvmField
    val cdpPanelsFragment: List<CompiledSelection> = listOf(
        CompiledField.Builder(
            name = "__typename",
            type = GraphQLString.type.notNull()
        ).build(),
        CompiledFragment.Builder(
            typeCondition = "CdpPanels",
            possibleTypes = listOf("CdpPanels")
        ).selections(CdpPanelsSelections.panelItemsSelections).build()
    )

    /**
     * Wraps MediaRecommendationsResultSelections.itemsField for the recommendations field below.
     */
    @JvmField
    val recommendationsFragment: List<CompiledSelection> = listOf(
        CompiledField.Builder(
            name = "__typename",
            type = GraphQLString.type.notNull()
        ).build(),
        CompiledFragment.Builder(
            typeCondition = "MediaRecommendationsResult",
            possibleTypes = listOf("MediaRecommendationsResult")
        ).selections(MediaRecommendationsResultSelections.itemsField).build()
    )

    /**
     * Selected directly on the nullable progress field: when progress is present, percent is a
     * non-null float and timeLeft is a non-null string.
     */
    @JvmField
    val progressFields: List<CompiledField> = listOf(
        CompiledField.Builder(
            name = "percent",
            type = GraphQLFloat.type.notNull()
        ).build(),
        CompiledField.Builder(
            name = "timeLeft",
            type = GraphQLString.type.notNull()
        ).build()
    )

    /**
     * The Movie fragment follows __typename, so MovieSelections.movieFields apply only when the
     * object's __typename is "Movie". Both panels and recommendations fix offset at 0, so they
     * always start from the first item; for example, panelLimit = 5 sends input { limit: 5,
     * offset: 0 }. Recommendations are also given the literal "MOVIE" for types.
     */
    @JvmField
    val movieFields: List<CompiledSelection> = listOf(
        CompiledField.Builder(
            name = "__typename",
            type = GraphQLString.type.notNull()
        ).build(),
        CompiledFragment.Builder(
            typeCondition = "Movie",
            possibleTypes = listOf("Movie")
        ).selections(MovieSelections.movieFields).build(),
        CompiledField.Builder(
            name = "images",
            type = MovieImages.type.notNull()
        ).selections(movieImagesFragment).build(),
        CompiledField.Builder(
            name = "isFavorite",
            type = GraphQLBoolean.type
        ).build(),
        CompiledField.Builder(
            name = "hasPanels",
            type = GraphQLBoolean.type.notNull()
        ).build(),
        CompiledField.Builder(
            name = "panels",
            type = CdpPanels.type.notNull()
        ).arguments(listOf(
            CompiledArgument.Builder(
                name = "input", value = mapOf(
                    "limit" to CompiledVariable("panelLimit"),
                    "offset" to 0
                )
            ).build()
        )).selections(cdpPanelsFragment).build(),
        CompiledField.Builder(
            name = "recommendations",
            type = MediaRecommendationsResult.type.notNull()
        ).arguments(listOf(
            CompiledArgument.Builder(
                name = "input", value = mapOf(
                    "limit" to CompiledVariable("recommendationsLimit"),
                    "offset" to 0,
                    "types" to "MOVIE",
                )
            ).build()
        )).selections(recommendationsFragment).build(),
        CompiledField.Builder(
            name = "progress",
            type = Progress.type
        ).selections(progressFields).build(),
        CompiledField.Builder(
            name = "isStartOverEnabled",
            type = GraphQLBoolean.type.notNull()
        ).build(),
        CompiledField.Builder(
            name = "offlineDownloadAllowed",
            type = GraphQLBoolean.type
        ).build()
    )
}
