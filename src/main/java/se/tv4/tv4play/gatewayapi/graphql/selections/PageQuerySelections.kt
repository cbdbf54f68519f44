/*
 * Selects a single page by id, binding the id argument to the operation variable pageId, and reads
 * __typename plus the page-with-panels content selections through a Page fragment. page is
 * nullable, so a null page is a valid result.
 */
package se.tv4.tv4play.gatewayapi.graphql.selections

import com.apollographql.apollo3.api.CompiledArgument
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CompiledFragment
import com.apollographql.apollo3.api.notNull
import com.apollographql.apollo3.api.CompiledVariable
import helpers.CompiledFieldBuilders
import se.tv4.tv4play.gatewayapi.graphql.fragment.selections.PageWithPanelsSelections
import se.tv4.tv4play.gatewayapi.graphql.type.GraphQLString
import se.tv4.tv4play.gatewayapi.graphql.type.Page

object PageQuerySelections {
    /**
     * The fragment's fields apply only when __typename is Page.
     */
    val pageSelections = listOf(
        CompiledField.Builder(
            name = "__typename",
            type = GraphQLString.type.notNull(),
        ).build(),
        CompiledFragment.Builder(
            typeCondition = "Page",
            possibleTypes = listOf("Page"),
        ).selections(PageWithPanelsSelections.contentSelections).build(),
    )

    val pageFields = CompiledFieldBuilders.fieldWithArgument(
        CompiledArgument.Builder("id", CompiledVariable("pageId")),
        CompiledField.Builder(
            name = "page",
            type = Page.type,
        ),
        pageSelections,
    )
}
