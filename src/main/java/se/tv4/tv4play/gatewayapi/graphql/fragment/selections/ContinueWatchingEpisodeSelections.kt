/*
 * Selects an episode for a continue-watching entry: the shared EpisodeSelections fields under an
 * Episode fragment, plus the series' annotated 16:9 main image. The image path is built from the
 * inside out, from Image fields to main16x9Annotated to images, with each list declared before the
 * one that wraps it.
 */
package se.tv4.tv4play.gatewayapi.graphql.fragment.selections

import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CompiledFragment
import com.apollographql.apollo3.api.CompiledSelection
import com.apollographql.apollo3.api.notNull
import helpers.CompiledFieldBuilders
import se.tv4.tv4play.gatewayapi.graphql.type.GraphQLString
import se.tv4.tv4play.gatewayapi.graphql.type.Image
import se.tv4.tv4play.gatewayapi.graphql.type.Series
import se.tv4.tv4play.gatewayapi.graphql.type.SeriesImages

object ContinueWatchingEpisodeSelections {
    val imageSelections: List<CompiledSelection> = listOf(
        CompiledField.Builder(
            name = "__typename", 
            type = GraphQLString.type.notNull())
            .build(),
        CompiledFragment.Builder(
            typeCondition = "Image", 
            possibleTypes = listOf("Image"))
            .selections(ImageSelections.imageFields)
            .build()
    )
    
    val main16x9AnnotatedFields: List<CompiledField> = CompiledFieldBuilders.fieldListWithSelections(
        CompiledField.Builder(
            name = "main16x9Annotated", 
            type = Image.type.notNull()),
        imageSelections
    )
    
    /**
     * The images field is non-null, but the series field that encloses it is nullable, so an
     * episode without a series yields no image at all.
     */
    val imagesFields: List<CompiledField> = CompiledFieldBuilders.fieldListWithSelections(
        CompiledField.Builder(
            name = "images", 
            type = SeriesImages.type.notNull()),
        main16x9AnnotatedFields
    )
    
    /**
     * The series field sits outside the Episode fragment, so it is requested for whatever concrete
     * type comes back, not only when __typename matches Episode.
     */
    val episodeSelections: List<CompiledSelection> = listOf(
        CompiledField.Builder(
            name = "__typename", 
            type = GraphQLString.type.notNull())
            .build(),
        CompiledFragment.Builder(
            typeCondition = "Episode", 
            possibleTypes = listOf("Episode"))
            .selections(EpisodeSelections.episodeFields)
            .build(),
        CompiledField.Builder(
            name = "series", 
            type = Series.type)
            .selections(imagesFields)
            .build()
    )
}
