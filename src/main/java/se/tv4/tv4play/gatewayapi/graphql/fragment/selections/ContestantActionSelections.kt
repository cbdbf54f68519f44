/*
 * Builds the compiled selections for a contestant action: a required headline, an optional text
 * and an optional image whose action1x1 field resolves to the shared Image fields. The lists nest
 * from the bottom up, and each must be declared before the list that uses it.
 */
package se.tv4.tv4play.gatewayapi.graphql.fragment.selections

import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CompiledFragment
import com.apollographql.apollo3.api.CompiledSelection
import com.apollographql.apollo3.api.notNull
import helpers.CompiledFieldBuilders
import se.tv4.tv4play.gatewayapi.graphql.type.ContestantActionImage
import se.tv4.tv4play.gatewayapi.graphql.type.GraphQLString
import se.tv4.tv4play.gatewayapi.graphql.type.Image

object ContestantActionSelections {
    /**
     * Pairs __typename with a fragment limited to Image that reuses ImageSelections.imageFields.
     */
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
    
    /**
     * Both image and action1x1 are nullable, so either level may come back empty.
     */
    val action1x1Fields: List<CompiledField> = CompiledFieldBuilders.fieldListWithSelections(
        CompiledField.Builder(
            name = "action1x1", 
            type = Image.type),
        imageSelections
    )
    
    val contestantActionFields: List<CompiledField> = listOf(
        CompiledField.Builder(
            name = "headline", 
            type = GraphQLString.type.notNull())
            .build(),
        CompiledFieldBuilders.buildField("text", GraphQLString.type),
        CompiledField.Builder(
            name = "image", 
            type = ContestantActionImage.contestantActionImageType)
            .selections(action1x1Fields)
            .build()
    )
}
