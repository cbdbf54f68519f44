/*
 * Builds the selection tree for a page together with a paged list of its panels. contentSelections
 * is the root: it reads the page's own fields through a Page fragment, plus a content field whose
 * input takes the panelLimit and panelOffset variables. content in turn selects
 * pageWithPanelsFields, which pulls in pageInfoSelections and panelsSelections. Each panel's
 * fields depend on its concrete type, picked through __typename, and most panel kinds are also
 * gated by the includeOnlyClips variable. Because the properties reference one another, they are
 * declared from the leaves up to the root.
 */
package se.tv4.tv4play.gatewayapi.graphql.fragment.selections

import com.apollographql.apollo3.api.CompiledArgument
import com.apollographql.apollo3.api.CompiledCondition
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CompiledFragment
import com.apollographql.apollo3.api.CompiledVariable
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.notNull
import se.tv4.tv4play.gatewayapi.graphql.type.GraphQLString
import se.tv4.tv4play.gatewayapi.graphql.type.PageContent
import se.tv4.tv4play.gatewayapi.graphql.type.PageInfo
import se.tv4.tv4play.gatewayapi.graphql.type.Panel

object PageWithPanelsSelections {
    /**
     * Wraps PageInfoSelections.pageInfoFields in a PageInfo type condition, next to __typename so
     * the runtime can match it.
     */
    val pageInfoSelections = listOf(
        CompiledField.Builder(
            name = "__typename",
            type = GraphQLString.type.notNull(),
        ).build(),
        CompiledFragment.Builder(
            typeCondition = "PageInfo",
            possibleTypes = listOf("PageInfo"),
        ).selections(
            selections = PageInfoSelections.pageInfoFields,
        ).build(),
    )

    /**
     * Holds one type-conditioned fragment per panel kind, each reusing that kind's own selection
     * object. Every fragment except ClipsPanel carries CompiledCondition("includeOnlyClips",
     * true), where true marks the condition as inverted, so those fragments are skipped when
     * includeOnlyClips is true. With includeOnlyClips set, for example, a MediaPanel comes back
     * with only __typename while a ClipsPanel still gets clipsPanelFields. A panel of a type not
     * listed here also gets only __typename.
     */
    val panelsSelections = listOf(
        CompiledField.Builder(
            name = "__typename",
            type = GraphQLString.type.notNull(),
        ).build(),
        CompiledFragment.Builder(
            typeCondition = "MediaPanel",
            possibleTypes = listOf("MediaPanel"),
        ).condition(
            condition = listOf(
                CompiledCondition("includeOnlyClips", true),
            ),
        ).selections(
            selections = MediaPanelSelections.panelFields,
        ).build(),
        CompiledFragment.Builder(
            typeCondition = "ClipsPanel",
            possibleTypes = listOf("ClipsPanel"),
        ).selections(
            selections = ClipsPanelSelections.clipsPanelFields,
        ).build(),
        CompiledFragment.Builder(
            typeCondition = "EpisodesPanel",
            possibleTypes = listOf("EpisodesPanel"),
        ).condition(
            condition = listOf(
                CompiledCondition("includeOnlyClips", true),
            ),
        ).selections(
            selections = EpisodesPanelSelections.contentFields,
        ).build(),
        CompiledFragment.Builder(
            typeCondition = "LivePanel",
            possibleTypes = listOf("LivePanel"),
        ).condition(
            condition = listOf(
                CompiledCondition("includeOnlyClips", true),
            ),
        ).selections(
            selections = LivePanelSelections.livePanelFields,
        ).build(),
        CompiledFragment.Builder(
            typeCondition = "SinglePanel",
            possibleTypes = listOf("SinglePanel"),
        ).condition(
            condition = listOf(
                CompiledCondition("includeOnlyClips", true),
            ),
        ).selections(
            selections = SinglePanelSelections.selections,
        ).build(),
        CompiledFragment.Builder(
            typeCondition = "ThemePanel",
            possibleTypes = listOf("ThemePanel"),
        ).condition(
            condition = listOf(
                CompiledCondition("includeOnlyClips", true),
            ),
        ).selections(
            selections = ThemePanelSelections.fields,
        ).build(),
        CompiledFragment.Builder(
            typeCondition = "ChannelPanel",
            possibleTypes = listOf("ChannelPanel"),
        ).condition(
            condition = listOf(
                CompiledCondition("includeOnlyClips", true),
            ),
        ).selections(
            selections = ChannelPanelSelections.channelPanelFields,
        ).build(),
        CompiledFragment.Builder(
            typeCondition = "SportEventPanel",
            possibleTypes = listOf("SportEventPanel"),
        ).condition(
            condition = listOf(
                CompiledCondition("includeOnlyClips", true),
            ),
        ).selections(
            selections = SportEventPanelSelections.selections,
        ).build(),
        CompiledFragment.Builder(
            typeCondition = "PagePanel",
            possibleTypes = listOf("PagePanel"),
        ).condition(
            condition = listOf(
                CompiledCondition("includeOnlyClips", true),
            ),
        ).selections(
            selections = PagePanelSelections.pagePanelFields,
        ).build(),
        CompiledFragment.Builder(
            typeCondition = "ContinueWatchingPanel",
            possibleTypes = listOf("ContinueWatchingPanel"),
        ).condition(
            condition = listOf(
                CompiledCondition("includeOnlyClips", true),
            ),
        ).selections(
            selections = ContinueWatchingPanelLinkSelections.selections,
        ).build(),
    )

    /**
     * panels is typed [Panel]!, so the list itself is required but single entries may be null, and
     * readers must allow for that. pageInfo is required.
     */
    val pageWithPanelsFields = listOf(
        CompiledField.Builder(
            name = "pageInfo",
            type = PageInfo.type.notNull(),
        ).selections(
            selections = pageInfoSelections,
        ).build(),
        CompiledField.Builder(
            name = "panels",
            type = Panel.type.list().notNull(),
        ).selections(
            selections = panelsSelections,
        ).build(),
    )

    /**
     * Root of the tree. __typename and the Page fragment select the page's own fields, while
     * content is selected directly on the same object. Its input object maps limit and offset to
     * the variables panelLimit and panelOffset, which are resolved at execution time. Any
     * operation using this selection set must therefore declare both variables, along with
     * includeOnlyClips.
     */
    val contentSelections = listOf(
        CompiledField.Builder(
            name = "__typename",
            type = GraphQLString.type.notNull(),
        ).build(),
        CompiledFragment.Builder(
            typeCondition = "Page",
            possibleTypes = listOf("Page"),
        ).selections(
            selections = PageSelections.pageFields,
        ).build(),
        CompiledField.Builder(
            name = "content",
            type = PageContent.type.notNull(),
        )
            .arguments(
                listOf(
                    CompiledArgument.Builder(
                        name = "input",
                        value = mapOf(
                            "limit" to CompiledVariable("panelLimit"),
                            "offset" to CompiledVariable("panelOffset"),
                        ),
                    ).build(),
                ),
            )
            .selections(
                selections = pageWithPanelsFields,
            ).build(),
    )
}
