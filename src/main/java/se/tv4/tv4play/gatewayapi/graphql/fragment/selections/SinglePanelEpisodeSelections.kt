/*
 * Describes an episode as shown in a single panel: the standard episode fields from
 * EpisodeSelections plus the logo of its series. The lists nest from the inside out: imageFragment
 * is wrapped by brandLogo, brandLogo by images, and images by series. The result is that
 * selections requests series.images.brandLogo with ImageSelections.imageFields.
 */
package se.tv4.tv4play.gatewayapi.graphql.fragment.selections

import androidx.compose.runtime.internal.StabilityInferred

import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CompiledFragment
import com.apollographql.apollo3.api.CompiledSelection
import com.apollographql.apollo3.api.notNull

import se.tv4.tv4play.gatewayapi.graphql.type.GraphQLString
import se.tv4.tv4play.gatewayapi.graphql.type.Image
import se.tv4.tv4play.gatewayapi.graphql.type.Series
import se.tv4.tv4play.gatewayapi.graphql.type.SeriesImages

@StabilityInferred(parameters = 0)
object SinglePanelEpisodeSelections {
    /**
     * Pairs __typename with an Image condition whose fields come from ImageSelections.imageFields.
     * This differs from SinglePanelSelections, which uses ImageWithMetaSelections.
     */
    val imageFragment: List<CompiledSelection> = listOf(
        CompiledField.Builder(
            name = "__typename", type = GraphQLString.type.notNull()
        ).build(),
        CompiledFragment.Builder(
            typeCondition = "Image",
            possibleTypes = listOf("Image")
        ).selections(
            selections = ImageSelections.imageFields
        ).build()
    )

    /**
     * brandLogo is nullable, so a series without a logo yields null here rather than failing the
     * parse.
     */
    val brandLogoFields: List<CompiledSelection> = listOf(
        CompiledField.Builder(
            name = "brandLogo", type = Image.type
        ).selections(
            selections = imageFragment
        ).build()
    )

    /**
     * The type is inferred from listOf(CompiledField) as List<CompiledField>. images is notNull,
     * so whenever series is present it must carry an images object.
     */
    val imagesFields = listOf(
        CompiledField.Builder(
            name = "images", type = SeriesImages.type.notNull()
        ).selections(
            selections = brandLogoFields
        ).build()
    )

    /**
     * series is nullable, so an episode without a series still resolves with its Episode fragment
     * fields. SinglePanelSelections.episodeFragment reuses this whole list inside its own Episode
     * condition.
     */
    val selections: List<CompiledSelection> = listOf(
        CompiledField.Builder(
            name = "__typename", type = GraphQLString.type.notNull()
        ).build(),
        CompiledFragment.Builder(
            typeCondition = "Episode",
            possibleTypes = listOf("Episode")
        ).selections(
            selections = EpisodeSelections.episodeFields
        ).build(),
        CompiledField.Builder(
            name = "series", type = Series.type
        ).selections(
            selections = imagesFields
        ).build()
    )
}
