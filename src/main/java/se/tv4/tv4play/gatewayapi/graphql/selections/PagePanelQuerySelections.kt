/*
 * Builds the selection set for fetching one panel by id, with the id argument bound to the
 * operation variable panelId. The returned panel is polymorphic: panelSelections reads __typename
 * and then offers one fragment per concrete panel kind. Each fragment pulls its field list from a
 * shared fragment selection object, so the response parser fills exactly the fields of whichever
 * kind the server names. The list is declared before panelFields because object properties
 * initialize in declaration order.
 */
package se.tv4.tv4play.gatewayapi.graphql.selections

import com.apollographql.apollo3.api.CompiledArgument
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CompiledFragment
import com.apollographql.apollo3.api.notNull
import com.apollographql.apollo3.api.CompiledVariable
import helpers.CompiledFieldBuilders
import se.tv4.tv4play.gatewayapi.graphql.fragment.selections.ClipsPanelSelections
import se.tv4.tv4play.gatewayapi.graphql.fragment.selections.ContinueWatchingPanelSelections
import se.tv4.tv4play.gatewayapi.graphql.fragment.selections.EpisodesPanelSelections
import se.tv4.tv4play.gatewayapi.graphql.fragment.selections.LivePanelSelections
import se.tv4.tv4play.gatewayapi.graphql.fragment.selections.MediaPanelSelections
import se.tv4.tv4play.gatewayapi.graphql.fragment.selections.PagePanelSelections
import se.tv4.tv4play.gatewayapi.graphql.fragment.selections.SinglePanelSelections
import se.tv4.tv4play.gatewayapi.graphql.fragment.selections.SportEventPanelSelections
import se.tv4.tv4play.gatewayapi.graphql.fragment.selections.ThemePanelSelections
import se.tv4.tv4play.gatewayapi.graphql.type.GraphQLString
import se.tv4.tv4play.gatewayapi.graphql.type.Panel

object PagePanelQuerySelections {
    /**
     * There are nine fragments, each with a single possible type. For example, a panel whose
     * __typename is LivePanel gets only the live panel fields. Any panel kind not listed yields
     * __typename and nothing more, so a new panel type needs its own fragment here.
     */
    val panelSelections = listOf(
        CompiledField.Builder(
            name = "__typename",
            type = GraphQLString.type.notNull(),
        ).build(),
        CompiledFragment.Builder(
            typeCondition = "MediaPanel",
            possibleTypes = listOf("MediaPanel"),
        ).selections(MediaPanelSelections.panelFields).build(),
        CompiledFragment.Builder(
            typeCondition = "ClipsPanel",
            possibleTypes = listOf("ClipsPanel"),
        ).selections(ClipsPanelSelections.clipsPanelFields).build(),
        CompiledFragment.Builder(
            typeCondition = "EpisodesPanel",
            possibleTypes = listOf("EpisodesPanel"),
        ).selections(EpisodesPanelSelections.contentFields).build(),
        CompiledFragment.Builder(
            typeCondition = "LivePanel",
            possibleTypes = listOf("LivePanel"),
        ).selections(LivePanelSelections.livePanelFields).build(),
        CompiledFragment.Builder(
            typeCondition = "SinglePanel",
            possibleTypes = listOf("SinglePanel"),
        ).selections(SinglePanelSelections.selections).build(),
        CompiledFragment.Builder(
            typeCondition = "ThemePanel",
            possibleTypes = listOf("ThemePanel"),
        ).selections(ThemePanelSelections.fields).build(),
        CompiledFragment.Builder(
            typeCondition = "SportEventPanel",
            possibleTypes = listOf("SportEventPanel"),
        ).selections(SportEventPanelSelections.selections).build(),
        CompiledFragment.Builder(
            typeCondition = "PagePanel",
            possibleTypes = listOf("PagePanel"),
        ).selections(PagePanelSelections.pagePanelFields).build(),
        CompiledFragment.Builder(
            typeCondition = "ContinueWatchingPanel",
            possibleTypes = listOf("ContinueWatchingPanel"),
        ).selections(ContinueWatchingPanelSelections.continueWatchingPanelFields).build(),
    )

    /**
     * The panel type is not wrapped in notNull, so null is a valid response for this field and
     * callers must handle it.
     */
    val panelFields = CompiledFieldBuilders.fieldWithArgument(
        CompiledArgument.Builder("id", CompiledVariable("panelId")),
        CompiledField.Builder(
            name = "panel",
            type = Panel.type,
        ),
        panelSelections,
    )
}
