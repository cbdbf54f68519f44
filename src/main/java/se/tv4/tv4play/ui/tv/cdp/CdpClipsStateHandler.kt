/*
 * Dispatches values sent from CdpClipsActivity. Action 0 casts the value to a view model State,
 * switches the loading overlay and fills the clips list. Any other action casts the value to a
 * list and tracks only impressions the cache has not seen. The caller must send the type that
 * matches the action, because each `as` cast throws on a wrong type or on null.
 */
package se.tv4.tv4play.ui.tv.cdp

import se.tv4.tv4play.services.tracking.content.PanelMetaData
import se.tv4.tv4play.services.tracking.events.ImpressionEvent
import se.tv4.tv4play.ui.common.widgets.view.setVisible
import se.tv4.tv4play.ui.mobile.player.PlayerActionFunction
import se.tv4.tv4play.ui.mobile.search.clips.ClickActionLambda
import se.tv4.tv4play.ui.tv.lists.clip.model.TV4ClipListItem
import se.tv4.tv4play.ui.tv.lists.multiple.model.TV4MultipleListItem

/**
 * Handlers of [CdpClipsActivity]: action 0 renders a view model state,
 * any other action tracks impressions.
 */
class CdpClipsStateHandler(
    val activity: CdpClipsActivity,
    val action: Int,
) : Function1<Any?, Unit> {
    override fun invoke(
        value: Any?,
    ) {
        when (action) {
            0 -> {
                // Throws ClassCastException if the value is not a State, null included.
                when (val state = value as CdpClipsViewModel.State) {
                    // An error only hides the loading overlay. The list keeps its previous items
                    // and this handler shows no message.
                    CdpClipsViewModel.State.ErrorLoadingClips ->
                        activity.binding.loading.background.setVisible(
                            false,
                        )

                    CdpClipsViewModel.State.Loading ->
                        activity.binding.loading.background.setVisible(
                            true,
                        )

                    is CdpClipsViewModel.State.ShowContent -> {
                        activity.binding.loading.background.setVisible(
                            false,
                        )

                        // Each panel becomes one row. Its position in the panel list is stored in
                        // PanelMetaData with the page name, id and title; for example, the third
                        // panel gets index 2. Every clip in the panel becomes a TV4ClipListItem
                        // with its 16x9 image URL, a PlayerActionFunction with code 1 and a
                        // ClickActionLambda with code 4, all sharing that panel's metadata and
                        // panel.
                        activity.binding.clipsList.setItems(
                            state.panels.mapIndexed { index, panel ->
                                val panelMetaData =
                                    PanelMetaData(
                                        activity.pageName,
                                        panel.id,
                                        panel.title,
                                        index,
                                    )
                                TV4MultipleListItem.TV4MultipleListClipsListItem(
                                    panel.id,
                                    panel.title,
                                    items = panel.content.items.map { clip ->
                                        TV4ClipListItem(
                                            panel.id,
                                            clip,
                                            clip.image16x9.url,
                                            PlayerActionFunction(
                                                1,
                                                panelMetaData,
                                                clip,
                                                activity,
                                                panel,
                                            ),
                                            ClickActionLambda(4, clip, panel, activity),
                                        )
                                    },
                                )
                            },
                            true,
                        )
                    }
                }
            }

            else -> {
                // Elements that are not ImpressionEvent are dropped, so a mixed list is accepted.
                // The value itself must be a List. The cache removes impressions it has already
                // seen before anything is sent to the tracking manager.
                val impressions = value as List<*>
                activity.trackingManager.value.trackImpressionEvents(
                    activity.impressionCache.filterNewImpressions(impressions.filterIsInstance<ImpressionEvent>()),
                )
            }
        }
    }
}
