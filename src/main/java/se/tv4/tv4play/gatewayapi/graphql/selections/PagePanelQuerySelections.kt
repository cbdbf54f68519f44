package se.tv4.tv4play.gatewayapi.graphql.selections

import com.apollographql.apollo3.api.CompiledArgument
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CompiledFragment
import com.apollographql.apollo3.api.notNull
import com.apollographql.apollo3.api.CompiledVariable
import helpers.ClickEventTracker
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
     * The panel's __typename is matched against nine fragments, one per concrete panel type. A
     * panel type not listed here yields only __typename, so a new panel kind needs its own
     * fragment entry. Each fragment takes its field list from the matching selections object, and
     * those member names differ (panelFields, contentFields, selections).
     */
    val panelSelections = listOf(
        CompiledField.Builder(
            name = "__typename",
            type = GraphQLString.type.notNull(),
        ).build(),
        CompiledFragment.Builder(
            typeCondition = "MediaPanel",
            possibleTypes = listOf("MediaPanel"),
        ).c(MediaPanelSelections.panelFields).build(),
        CompiledFragment.Builder(
            typeCondition = "ClipsPanel",
            possibleTypes = listOf("ClipsPanel"),
        ).c(ClipsPanelSelections.clipsPanelFields).build(),
        CompiledFragment.Builder(
            typeCondition = "EpisodesPanel",
            possibleTypes = listOf("EpisodesPanel"),
        ).c(EpisodesPanelSelections.contentFields).build(),
        CompiledFragment.Builder(
            typeCondition = "LivePanel",
            possibleTypes = listOf("LivePanel"),
        ).c(LivePanelSelections.livePanelFields).build(),
        CompiledFragment.Builder(
            typeCondition = "SinglePanel",
            possibleTypes = listOf("SinglePanel"),
        ).c(SinglePanelSelections.selections).build(),
        CompiledFragment.Builder(
            typeCondition = "ThemePanel",
            possibleTypes = listOf("ThemePanel"),
        ).c(ThemePanelSelections.themePanelFields).build(),
        CompiledFragment.Builder(
            typeCondition = "SportEventPanel",
            possibleTypes = listOf("SportEventPanel"),
        ).c(SportEventPanelSelections.selections).build(),
        CompiledFragment.Builder(
            typeCondition = "PagePanel",
            possibleTypes = listOf("PagePanel"),
        ).c(PagePanelSelections.pagePanelFields).build(),
        CompiledFragment.Builder(
            typeCondition = "ContinueWatchingPanel",
            possibleTypes = listOf("ContinueWatchingPanel"),
        ).c(ContinueWatchingPanelSelections.continueWatchingPanelFields).build(),
    )

    /**
     * The "id" argument reads the variable "panelId".
     */
    val panelFields = ClickEventTracker.fieldWithArgument(
        CompiledArgument.Builder("id", CompiledVariable("panelId")),
        CompiledField.Builder(
            name = "panel",
            type = Panel.type,
        ),
        panelSelections,
    )
}
