/*
 * Fetches a single panel by id through a GraphQL query and turns the response into a domain Panel.
 * The query result carries one optional field per panel kind. The first non-null field is mapped
 * by its extension mapper, and continue-watching panels are built inline. Apollo failures are
 * rethrown through toRemoteApiException. A missing or unrecognized panel ends in a logged
 * RemoteApiException, so callers get a Panel or an exception, never null.
 */
package se.tv4.tv4play.api.clientgateway.impl

import com.apollographql.apollo3.ApolloClient
import com.apollographql.apollo3.exception.ApolloException

import se.tv4.tv4play.api.clientgateway.PanelApi
import se.tv4.tv4play.api.clientgateway.impl.mappers.toClipsPanel
import se.tv4.tv4play.api.clientgateway.impl.mappers.toContinueWatchingItem
import se.tv4.tv4play.api.clientgateway.impl.mappers.toEpisodesPanel
import se.tv4.tv4play.api.clientgateway.impl.mappers.toLivePanel
import se.tv4.tv4play.api.clientgateway.impl.mappers.toMediaPanel
import se.tv4.tv4play.api.clientgateway.impl.mappers.toPagesPanel
import se.tv4.tv4play.api.clientgateway.impl.mappers.toPagination
import se.tv4.tv4play.api.clientgateway.impl.mappers.toSportEventsPanel
import se.tv4.tv4play.api.util.logError
import se.tv4.tv4play.api.util.RemoteApiException
import se.tv4.tv4play.api.util.toRemoteApiException
import se.tv4.tv4play.api.util.unwrapData
import se.tv4.tv4play.domain.model.content.panel.ContinueWatchingContent
import se.tv4.tv4play.domain.model.content.panel.ContinueWatchingPanel
import se.tv4.tv4play.domain.model.content.panel.Panel
import se.tv4.tv4play.gatewayapi.graphql.PagePanelQuery

internal class PanelApiImpl(
    private val apolloClient: ApolloClient,
) : PanelApi {
    /**
     * The offset and limit are sent as panelItemOffset and panelItemLimit, so they page through
     * the items inside this one panel, not through a list of panels.
     */
    override suspend fun getPanel(
        id: String,
        offset: Int,
        limit: Int,
    ): Panel {
        val response = try {
            apolloClient
                .query(
                    PagePanelQuery(
                        panelId = id,
                        panelItemOffset = offset,
                        panelItemLimit = limit,
                    )
                )
                .execute()
        } catch (apolloException: ApolloException) {
            // Only ApolloException is converted here; any other exception thrown by execute
            // propagates unchanged.
            throw apolloException.toRemoteApiException()
        }
        // The elvis chain tries the kinds in a fixed order, so if two fields were set, the earlier
        // one wins (mediaPanel over clipsPanel, for example). If the panel is null or no field
        // matches, control falls through to the throw below. Continue-watching items are mapped
        // from their continueWatchingItem fragment, and pagination is mapped from the nested
        // pageInfo fragment.
        return response.unwrapData().panel
            ?.let { panel ->
                panel.mediaPanel?.toMediaPanel()
                    ?: panel.clipsPanel?.toClipsPanel()
                    ?: panel.episodesPanel?.toEpisodesPanel()
                    ?: panel.livePanel?.toLivePanel()
                    ?: panel.sportEventPanel?.toSportEventsPanel()
                    ?: panel.pagePanel?.toPagesPanel()
                    ?: panel.continueWatchingPanel?.let { continueWatchingPanel ->
                        ContinueWatchingPanel(
                            id = continueWatchingPanel.id,
                            title = continueWatchingPanel.title,
                            content = ContinueWatchingContent(
                                items = continueWatchingPanel.content.items.map { it.continueWatchingItem.toContinueWatchingItem() },
                                pagination = continueWatchingPanel.content.pageInfo.pageInfo.toPagination()
                            )
                        )
                    }
            }
            ?: throw RemoteApiException("Empty panel for panelId $id").also { logError(it) }
    }
}
