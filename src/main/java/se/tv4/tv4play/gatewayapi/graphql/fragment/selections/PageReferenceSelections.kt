/*
 * Describes, as Apollo compiled selections, the fields read from a page reference: its id and
 * title, plus an images object whose fields come from PageImagesSelections.imageFields under a
 * PageImages type condition. Unlike PageSelections.pageFields, it does not select the page type.
 */
package se.tv4.tv4play.gatewayapi.graphql.fragment.selections

import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CompiledFragment
import com.apollographql.apollo3.api.notNull
import se.tv4.tv4play.gatewayapi.graphql.type.GraphQLID
import se.tv4.tv4play.gatewayapi.graphql.type.GraphQLString
import se.tv4.tv4play.gatewayapi.graphql.type.PageImages

object PageReferenceSelections {
    /**
     * __typename is selected next to the PageImages fragment so the runtime can match the fragment
     * to the object's concrete type.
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
     * Declared after pageImagesSelections because object properties initialize in declaration
     * order, and a reference to a later property would read null here.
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
            name = "images",
            type = PageImages.type.notNull(),
        ).selections(
            selections = pageImagesSelections,
        ).build(),
    )
}
