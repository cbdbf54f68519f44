/*
 * Builds the selection set for a page list fetched by id through the variable pagesId. Its content
 * is a non-null list of non-null entries, each either a PageReferenceItem or a StaticPageItem.
 * Each entry reads __typename and then, through its matching fragment, a nested pageReference or
 * staticPage object with its own __typename and shared fragment fields. Each list is built from
 * those declared above it, since object properties initialize in declaration order.
 */
package se.tv4.tv4play.gatewayapi.graphql.selections

import com.apollographql.apollo3.api.CompiledArgument
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CompiledFragment
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.notNull
import com.apollographql.apollo3.api.CompiledVariable
import helpers.CompiledFieldBuilders
import se.tv4.tv4play.gatewayapi.graphql.fragment.selections.PageReferenceSelections
import se.tv4.tv4play.gatewayapi.graphql.fragment.selections.StaticPageSelections
import se.tv4.tv4play.gatewayapi.graphql.type.GraphQLID
import se.tv4.tv4play.gatewayapi.graphql.type.GraphQLString
import se.tv4.tv4play.gatewayapi.graphql.type.PageList
import se.tv4.tv4play.gatewayapi.graphql.type.PageListContent
import se.tv4.tv4play.gatewayapi.graphql.type.PageReference
import se.tv4.tv4play.gatewayapi.graphql.type.StaticPage

object PagesQuerySelections {
    val pageReferenceSelections = listOf(
        CompiledField.Builder(
            name = "__typename",
            type = GraphQLString.type.notNull(),
        ).build(),
        CompiledFragment.Builder(
            typeCondition = "PageReference",
            possibleTypes = listOf("PageReference"),
        ).selections(PageReferenceSelections.pageFields).build(),
    )

    /**
     * Used as the body of the PageReferenceItem fragment below, so these fields are read only for
     * entries of that type.
     */
    val pageReferenceFields = CompiledFieldBuilders.fieldListWithSelections(
        CompiledField.Builder(
            name = "pageReference",
            type = PageReference.type.notNull(),
        ),
        pageReferenceSelections,
    )

    val staticPageSelections = listOf(
        CompiledField.Builder(
            name = "__typename",
            type = GraphQLString.type.notNull(),
        ).build(),
        CompiledFragment.Builder(
            typeCondition = "StaticPage",
            possibleTypes = listOf("StaticPage"),
        ).selections(StaticPageSelections.fields).build(),
    )

    /**
     * Follows the same pattern as pageReferenceFields, applied to StaticPageItem entries.
     */
    val staticPageFields = CompiledFieldBuilders.fieldListWithSelections(
        CompiledField.Builder(
            name = "staticPage",
            type = StaticPage.type.notNull(),
        ),
        staticPageSelections,
    )

    /**
     * An entry whose __typename is neither of the two listed types gets only __typename.
     */
    val pageListItemSelections = listOf(
        CompiledField.Builder(
            name = "__typename",
            type = GraphQLString.type.notNull(),
        ).build(),
        CompiledFragment.Builder(
            typeCondition = "PageReferenceItem",
            possibleTypes = listOf("PageReferenceItem"),
        ).selections(pageReferenceFields).build(),
        CompiledFragment.Builder(
            typeCondition = "StaticPageItem",
            possibleTypes = listOf("StaticPageItem"),
        ).selections(staticPageFields).build(),
    )

    /**
     * id is read alongside content; content may be empty, but neither the list nor its entries may
     * be null.
     */
    val pageListContentFields = listOf(
        CompiledField.Builder(
            name = "id",
            type = GraphQLID.type.notNull(),
        ).build(),
        CompiledField.Builder(
            name = "content",
            type = PageListContent.type.notNull().list().notNull(),
        ).selections(pageListItemSelections).build(),
    )

    /**
     * pageList is nullable, so null is a valid result for this field.
     */
    val pageListFields = CompiledFieldBuilders.fieldWithArgument(
        CompiledArgument.Builder("id", CompiledVariable("pagesId")),
        CompiledField.Builder(
            name = "pageList",
            type = PageList.type,
        ),
        pageListContentFields,
    )
}
