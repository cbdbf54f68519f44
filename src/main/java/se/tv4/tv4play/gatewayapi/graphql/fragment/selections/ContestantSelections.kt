/*
 * Builds the compiled selections for a contestant: name, shortName, avatar and two action blocks,
 * confirmation and thankYou, all non-null. Both actions reuse
 * ContestantActionSelections.contestantActionFields behind a ContestantAction fragment, and the
 * avatar resolves avatar1x1 to the shared Image fields. Lists are built innermost first, because
 * object properties initialize in order.
 */
package se.tv4.tv4play.gatewayapi.graphql.fragment.selections

import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CompiledFragment
import com.apollographql.apollo3.api.CompiledSelection
import com.apollographql.apollo3.api.notNull
import helpers.CompiledFieldBuilders
import se.tv4.tv4play.gatewayapi.graphql.type.ContestantAction
import se.tv4.tv4play.gatewayapi.graphql.type.ContestantAvatarImage
import se.tv4.tv4play.gatewayapi.graphql.type.GraphQLString
import se.tv4.tv4play.gatewayapi.graphql.type.Image

object ContestantSelections {
    /**
     * Has the same shape as ContestantActionSelections.imageSelections but is kept as its own
     * list.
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
     * Unlike action1x1 in ContestantActionSelections, avatar1x1 is non-null here, so the schema
     * promises an avatar image for every contestant.
     */
    val avatarFields: List<CompiledField> = CompiledFieldBuilders.fieldListWithSelections(
        CompiledField.Builder(
            name = "avatar1x1", 
            type = Image.type.notNull()),
        imageSelections
    )
    
    /**
     * confirmation and thankYou use separate but identical lists, so changing one leaves the other
     * unchanged.
     */
    val confirmationSelections: List<CompiledSelection> = listOf(
        CompiledField.Builder(
            name = "__typename", 
            type = GraphQLString.type.notNull())
            .build(),
        CompiledFragment.Builder(
            typeCondition = "ContestantAction", 
            possibleTypes = listOf("ContestantAction"))
            .selections(ContestantActionSelections.contestantActionFields)
            .build()
    )
    
    /**
     * Matches __typename against ContestantAction and then applies the shared action fields:
     * headline, text and image.
     */
    val thankYouSelections: List<CompiledSelection> = listOf(
        CompiledField.Builder(
            name = "__typename", 
            type = GraphQLString.type.notNull())
            .build(),
        CompiledFragment.Builder(
            typeCondition = "ContestantAction", 
            possibleTypes = listOf("ContestantAction"))
            .selections(ContestantActionSelections.contestantActionFields)
            .build()
    )
    
    /**
     * Every field in this list is non-null, so each contestant carries both action blocks and an
     * avatar.
     */
    val contestantFields: List<CompiledField> = listOf(
        CompiledField.Builder(
            name = "name", 
            type = GraphQLString.type.notNull())
            .build(),
        CompiledField.Builder(
            name = "shortName", 
            type = GraphQLString.type.notNull())
            .build(),
        CompiledField.Builder(
            name = "avatar", 
            type = ContestantAvatarImage.contestantAvatarImageType.notNull())
            .selections(avatarFields)
            .build(),
        CompiledField.Builder(
            name = "confirmation", 
            type = ContestantAction.contestantActionType.notNull())
            .selections(confirmationSelections)
            .build(),
        CompiledField.Builder(
            name = "thankYou", 
            type = ContestantAction.contestantActionType.notNull())
            .selections(thankYouSelections)
            .build()
    )
}
