/*
 * Updates the My List fragment for each request state of a list load. Loading shows the
 * background. Failure hides it and shows the error state. Success maps the results into pairs of
 * item and tracking metadata and submits them to the adapter. viewType decides how the payload is
 * read: 0 treats the items as program assets, and any other value treats them as clips. Results
 * reach the screen only if the adapter's selected tab still matches, so a response for the tab the
 * user has left is dropped.
 */
package se.tv4.tv4play.ui.mobile.myaccount.mylist

import android.view.View
import fi.welnevik.R
import se.tv4.tv4play.domain.model.content.clip.Clip
import se.tv4.tv4play.domain.model.content.program.ProgramAsset
import se.tv4.tv4play.services.tracking.content.AssetMetaData
import se.tv4.tv4play.services.tracking.content.createAssetMetaData
import se.tv4.tv4play.services.tracking.content.PanelMetaData
import se.tv4.tv4play.services.util.RequestState
import se.tv4.tv4play.ui.mobile.myaccount.mylist.MyListAdapter.Companion.MyListTab

class MyListStateObserver(
    val fragment: MyListFragment,
    val view: View,
    val viewType: Int
) : (RequestState<*>) -> Unit {
    override fun invoke(state: RequestState<*>) {
        when (viewType) {
            // Program list
            0 -> {
                when (state) {
                    is RequestState.Failure -> {
                        fragment.setBackgroundVisible(false)
                        fragment.showErrorState()
                    }
                    is RequestState.Loading -> {
                        fragment.setBackgroundVisible(true)
                    }
                    is RequestState.Success -> {
                        fragment.setBackgroundVisible(false)
                        // The casts require the success payload to be iterable and every element
                        // to be a ProgramAsset; otherwise a ClassCastException is thrown.
                        val items = state.data as Iterable<*>
                        val programItems =
                            items.map {
                                val asset = it as ProgramAsset
                                // Each program is paired with panel metadata for the favorites
                                // path, carrying the localized programs title and index 0, and
                                // with the asset's id.
                                asset to AssetMetaData(
                                    PanelMetaData(
                                        "/my-account/favorites",
                                        null,
                                        view.context.getString(R.string.my_list__programs),
                                        0
                                    ),
                                    asset.id
                                )
                            }
                        // binding is force-unwrapped, so this must run while the fragment's view
                        // exists; the tab check discards results that arrive after the user
                        // switched to clips.
                        if ((fragment.binding!!.recyclerView.adapter as MyListAdapter).selectedTab == MyListTab.PROGRAM) {
                            if (programItems.isEmpty()) {
                                // An empty list shows the empty state and submits nothing, so the
                                // adapter keeps whatever content it held before.
                                fragment.updateEmptyState()
                            } else {
                                // Clips are passed as an empty list, so the adapter receives only
                                // programs on this tab.
                                fragment.myListAdapter.submitContent(programItems, listOf())
                                fragment.showContent()
                            }
                        }
                    }
                }
            }
            // Clip list
            else -> {
                when (state) {
                    is RequestState.Failure -> {
                        fragment.setBackgroundVisible(false)
                        fragment.showErrorState()
                    }
                    is RequestState.Loading -> {
                        fragment.setBackgroundVisible(true)
                    }
                    is RequestState.Success -> {
                        fragment.setBackgroundVisible(false)
                        val items = state.data as Iterable<*>
                        val clipItems =
                            items.map {
                                val clip = it as Clip
                                // Clip metadata comes from createAssetMetaData on the panel, using
                                // the localized clips title and no extra argument.
                                clip to PanelMetaData(
                                        "/my-account/favorites",
                                        null,
                                        view.context.getString(R.string.my_list__clips),
                                        0
                                    ).createAssetMetaData(clip, null)
                            }
                        // Same tab guard as the program branch, so a clip result is ignored once
                        // the program tab is selected.
                        if ((fragment.binding!!.recyclerView.adapter as MyListAdapter).selectedTab == MyListTab.CLIP) {
                            if (clipItems.isEmpty()) {
                                fragment.updateEmptyState()
                            } else {
                                // Programs are passed as an empty list, mirroring the program
                                // branch.
                                fragment.myListAdapter.submitContent(listOf(), clipItems)
                                fragment.showContent()
                            }
                        }
                    }
                }
            }
        }
    }
}
