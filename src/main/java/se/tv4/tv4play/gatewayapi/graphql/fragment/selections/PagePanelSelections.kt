/*
 * Describes a page panel: its id, title and isCompact, plus a content field whose items each carry
 * a linkText and a page reference. The content field takes its offset and limit from the operation
 * variables panelItemOffset and panelItemLimit, and its result carries pageInfo next to the items.
 * Selections nest from pagePanelFields through pageItemsFields, pagePanelItemFragment and
 * pageFields down to pageReferenceFragment. Because a Kotlin object runs its initializers in
 * order, each list is declared above the one that uses it.
 */
package se.tv4.tv4play.gatewayapi.graphql.fragment.selections

import com.apollographql.apollo3.api.CompiledArgument
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CompiledFragment
import com.apollographql.apollo3.api.CompiledSelection
import com.apollographql.apollo3.api.CompiledVariable
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.notNull
import se.tv4.tv4play.gatewayapi.graphql.type.GraphQLBoolean
import se.tv4.tv4play.gatewayapi.graphql.type.GraphQLID
import se.tv4.tv4play.gatewayapi.graphql.type.GraphQLString
import se.tv4.tv4play.gatewayapi.graphql.type.PageInfo
import se.tv4.tv4play.gatewayapi.graphql.type.PagePanelContent
import se.tv4.tv4play.gatewayapi.graphql.type.PagePanelItem
import se.tv4.tv4play.gatewayapi.graphql.type.PageReference

object PagePanelSelections {
    /**
     * Wraps PageInfoSelections.pageInfoFields for the non-null pageInfo of the content result.
     */
    @JvmField
    val pageInfoFragment: List<CompiledSelection> = listOf(
        CompiledField.Builder(
            name = "__typename",
            type = GraphQLString.type.notNull()
        ).build(),
        CompiledFragment.Builder(
            typeCondition = "PageInfo",
            possibleTypes = listOf("PageInfo")
        ).selections(PageInfoSelections.pageInfoFields).build()
    )

    /**
     * Wraps PageReferenceSelections.pageFields for the non-null page field in pageFields.
     */
    @JvmField
    val pageReferenceFragment: List<CompiledSelection> = listOf(
        CompiledField.Builder(
            name = "__typename",
            type = GraphQLString.type.notNull()
        ).build(),
        CompiledFragment.Builder(
            typeCondition = "PageReference",
            possibleTypes = listOf("PageReference")
        ).selections(PageReferenceSelections.pageFields).build()
    )

    /**
     * The type is inferred as List<CompiledField>. Both linkText and page are non-null, so a
     * matched item always carries both.
     */
    @JvmField
    val pageFields = listOf(
        CompiledField.Builder(
            name = "linkText",
            type = GraphQLString.type.notNull()
        ).build(),
        CompiledField.Builder(
            name = "page",
            type = PageReference.type.notNull()
        ).selections(pageReferenceFragment).build()
    )

    /**
     * items are typed PagePanelItem, but this fragment lists only PagePanelPageItem. An item whose
     * __typename is PagePanelPageItem gets linkText and page, while an item of any other type gets
     * only __typename.
     */
    @JvmField
    val pagePanelItemFragment: List<CompiledSelection> = listOf(
        CompiledField.Builder(
            name = "__typename",
            type = GraphQLString.type.notNull()
        ).build(),
        CompiledFragment.Builder(
            typeCondition = "PagePanelPageItem",
            possibleTypes = listOf("PagePanelPageItem")
        ).selections(pageFields).build()
    )

    /**
     * items is a non-null list of non-null entries. An empty list is allowed, and then only
     * pageInfo describes the content.
     */
    @JvmField
    val pageItemsFields = listOf(
        CompiledField.Builder(
            name = "pageInfo",
            type = PageInfo.type.notNull()
        ).selections(pageInfoFragment).build(),
        CompiledField.Builder(
            name = "items",
            type = PagePanelItem.type.notNull().list().notNull()
        ).selections(pagePanelItemFragment).build()
    )

    /**
     * For panelItemOffset = 20 and panelItemLimit = 10, the content field is sent with input {
     * offset: 20, limit: 10 }. Both values are resolved from the operation variables when the
     * query runs.
     */
    @JvmField
    val pagePanelFields: List<CompiledSelection> = listOf(
        CompiledField.Builder(
            name = "id",
            type = GraphQLID.type.notNull()
        ).build(),
        CompiledField.Builder(
            name = "title",
            type = GraphQLString.type.notNull()
        ).build(),
        CompiledField.Builder(
            name = "content",
            type = PagePanelContent.type.notNull()
        ).arguments(listOf(
            CompiledArgument.Builder(
                name = "input", value = mapOf(
                    "offset" to CompiledVariable("panelItemOffset"),
                    "limit" to CompiledVariable("panelItemLimit"),
                )
            ).build()
        )).selections(pageItemsFields).build(),
        CompiledField.Builder(
            name = "isCompact",
            type = GraphQLBoolean.type.notNull(),
        ).build()
    )
}
