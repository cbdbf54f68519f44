/*
 * Lists the fields read from a full page as Apollo compiled selections: id, title, type and an
 * images object, all non-null, with the image fields taken from PageImagesSelections.imageFields.
 * PageWithPanelsSelections applies pageFields under its Page fragment.
 */
package se.tv4.tv4play.gatewayapi.graphql.fragment.selections

import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CompiledFragment
import com.apollographql.apollo3.api.notNull
import se.tv4.tv4play.gatewayapi.graphql.type.GraphQLID
import se.tv4.tv4play.gatewayapi.graphql.type.GraphQLString
import se.tv4.tv4play.gatewayapi.graphql.type.PageImages
import se.tv4.tv4play.gatewayapi.graphql.type.PageType

object PageSelections {
    /**
     * Same shape as PageReferenceSelections.pageImagesSelections; __typename lets the runtime
     * decide whether the PageImages fragment applies.
     */
    val pageImagesSelections = listOf(
        CompiledField.Builder(
            name = "__typename",
            type = GraphQLString.type.notNull(),
        ).build(),
        CompiledFragment.Builder(
            typeCondition = "PageImages",
            possibleTypes = listOf("PageImages"),
        ).selections(
            selections = PageImagesSelections.imageFields,
        ).build(),
    )

    /**
     * type is the only field that differs from PageReferenceSelections.pageFields.
     * pageImagesSelections must be declared above this list because object properties initialize
     * top to bottom.
     */
    val pageFields = listOf(
        CompiledField.Builder(
            name = "id",
            type = GraphQLID.type.notNull(),
        ).build(),
        CompiledField.Builder(
            name = "title",
            type = GraphQLString.type.notNull(),
        ).build(),
        CompiledField.Builder(
            name = "type",
            type = PageType.type.notNull(),
        ).build(),
        CompiledField.Builder(
            name = "images",
            type = PageImages.type.notNull(),
        ).selections(
            selections = pageImagesSelections,
        ).build(),
    )
}
