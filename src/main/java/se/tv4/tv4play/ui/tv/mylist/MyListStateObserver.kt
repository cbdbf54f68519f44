/*
 * Handles each value emitted to the My List screen, with the type code choosing how the untyped
 * result is read: as a request state for favorite programs, as a request state for favorite clips,
 * or as a nullable user profile. The two request branches share one shape. Loading hides the login
 * and empty views and shows the loading background. Success fills the grid adapter only while its
 * selected tab still matches, then posts a focus refresh. Failure shows an error dialog. The
 * profile branch fills the header with name, initials and avatar, or hides the header when there
 * is no profile.
 */
package se.tv4.tv4play.ui.tv.mylist

import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import se.tv4.tv4play.domain.model.account.UserProfile
import se.tv4.tv4play.domain.model.content.clip.Clip
import se.tv4.tv4play.domain.model.content.program.ProgramAsset
import se.tv4.tv4play.services.tracking.content.AssetMetaData
import se.tv4.tv4play.services.tracking.content.PanelMetaData
import se.tv4.tv4play.services.util.RequestState
import se.tv4.tv4play.ui.common.dialogs.ErrorDialog
import se.tv4.tv4play.ui.common.widgets.view.hide
import se.tv4.tv4play.ui.common.widgets.view.show
import se.tv4.tv4play.ui.tv.login.fragments.activation.ActivationFragmentAction
import se.tv4.tv4play.ui.tv.lists.basic.TV4BasicListView
import timber.log.Timber
import fi.welnevik.R

class MyListStateObserver(
    private val fragment: MyListFragment,
    private val type: Int
) : (Any?) -> Unit {

    // type 0: favorite programs, 1: favorite clips, otherwise: active user profile
    override fun invoke(result: Any?) {
        when (type) {

            0 -> {
                // At runtime only the RequestState class is checked, not the list element type, so
                // a wrong element type fails later, inside the map below.
                val state = result as RequestState<List<ProgramAsset>>

                when (state) {
                    is RequestState.Loading -> {
                        // The request branches use binding!!, so any emission that arrives while
                        // the fragment has no binding throws a NullPointerException.
                        val binding = fragment.binding!!
                        binding.myListLoginView.hide()
                        binding.myListEmptyView.hide()
                        binding.loadingLayout.background.show()
                    }

                    is RequestState.Success -> {
                        // The loader is hidden before the enabled check, so it does not stay
                        // visible when favorites are disabled.
                        fragment.binding!!.loadingLayout.background.hide()

                        Timber.i("Fetched favorite programs, count: ${state.data.size}")
                        // With favorites disabled, this return also skips onProgramsLoaded and
                        // leaves the grid and the empty view as they were.
                        if (!fragment.favoritesViewModel.isFavoritesEnabled()) {
                            return
                        }
                        // An empty result leaves the layout to updateEmptyState and does not touch
                        // the adapter's program data.
                        if (state.data.isEmpty()) {
                            fragment.updateEmptyState()
                        } else {
                            val adapter = fragment.binding!!.list.adapter as MyListGridAdapter

                            // The adapter's selectedTab is the only guard against stale results,
                            // so a program result that arrives while the Clips tab is shown leaves
                            // the clip grid untouched.
                            if (adapter.selectedTab == MyListGridAdapter.Companion.MyListTab.PROGRAM) {
                                val binding = fragment.binding!!
                                binding.myListLoginView.hide()
                                binding.myListEmptyView.hide()
                                val list: TV4BasicListView = binding.list
                                val listAdapter = list.adapter as MyListGridAdapter
                                // Each asset is paired with tracking metadata made of the
                                // fragment's current path, the localized Programs panel title,
                                // position 0 and the asset id; for example, three assets give
                                // three pairs that share the same panel fields.
                                listAdapter.setPrograms(
                                    state.data.map { asset ->
                                        asset to AssetMetaData(
                                            PanelMetaData(
                                                fragment.currentPath,
                                                null,
                                                list.context.getString(R.string.my_list__programs),
                                                0
                                            ),
                                            asset.id
                                        )
                                    }
                                )
                                // Posting makes focusTabLine run in a later UI-thread message,
                                // after setPrograms has returned; index 2 here and index 1 for
                                // clips lead to the same call.
                                list.post(MyListRefreshRunnable(fragment, 2))
                            } else {
                                // User has changed tab while request was in progress, abort
                            }
                        }

                        // Runs on every success that passes the enabled check, including empty
                        // results and results dropped by the tab check.
                        fragment.onProgramsLoaded()
                    }

                    is RequestState.Failure -> {
                        // The dialog is given an ActivationFragmentAction built from this fragment
                        // and the value 2, and the loader is hidden only after the dialog is
                        // shown.
                        ErrorDialog.showDefaultErrorDialogWithRetry(
                            fragment.requireContext(),
                            ActivationFragmentAction(fragment, 2)
                        )
                        fragment.binding!!.loadingLayout.background.hide()
                    }
                }
            }

            1 -> {
                // Mirrors the program branch with CLIP as the required tab and setClips as the
                // target, but makes no load callback on success.
                val state = result as RequestState<List<Clip>>

                when (state) {
                    is RequestState.Loading -> {
                        val binding = fragment.binding!!
                        binding.myListLoginView.hide()
                        binding.myListEmptyView.hide()
                        binding.loadingLayout.background.show()
                    }

                    is RequestState.Success -> {
                        fragment.binding!!.loadingLayout.background.hide()

                        Timber.i("Fetched favorite clips, count: ${state.data.size}")
                        if (!fragment.favoritesViewModel.isFavoritesEnabled()) {
                            return
                        }
                        if (state.data.isEmpty()) {
                            fragment.updateEmptyState()
                        } else {
                            val adapter = fragment.binding!!.list.adapter as MyListGridAdapter

                            if (adapter.selectedTab == MyListGridAdapter.Companion.MyListTab.CLIP) {
                                val binding = fragment.binding!!
                                binding.myListLoginView.hide()
                                binding.myListEmptyView.hide()
                                val list: TV4BasicListView = binding.list
                                val listAdapter = list.adapter as MyListGridAdapter
                                // The clip metadata uses the Clips panel title; all other fields
                                // match the program branch.
                                listAdapter.setClips(
                                    state.data.map { clip ->
                                        clip to AssetMetaData(
                                            PanelMetaData(
                                                fragment.currentPath,
                                                null,
                                                list.context.getString(R.string.my_list__clips),
                                                0
                                            ),
                                            clip.id
                                        )
                                    }
                                )
                                list.post(MyListRefreshRunnable(fragment, 1))
                            } else {
                                // User has changed tab while request was in progress, abort
                            }
                        }
                    }

                    is RequestState.Failure -> {
                        // A clip failure uses the same dialog and the same action value as a
                        // program failure.
                        ErrorDialog.showDefaultErrorDialogWithRetry(
                            fragment.requireContext(),
                            ActivationFragmentAction(fragment, 2)
                        )
                        fragment.binding!!.loadingLayout.background.hide()
                    }
                }
            }

            else -> {
                // A non-null profile fills the header group, while null hides it.
                val viewState = result as UserProfile?

                if (viewState != null) {
                    // Unlike the request branches, this branch checks binding for null and does
                    // nothing when it is absent.
                    val binding = fragment.binding
                    if (binding != null) {
                        binding.name.text = viewState.name
                        binding.initials.text = viewState.initials

                        val context = fragment.requireContext()
                        // Glide loads the avatar URL into the avatar view, with the
                        // profile_avatar_profile drawable passed to the chained h call.
                        Glide.with(context)
                            .load(viewState.avatarUrl)
                            .h(
                                ContextCompat.getDrawable(
                                    fragment.requireContext(),
                                    R.drawable.profile_avatar_profile
                                )
                            )
                            .b()
                            .into(binding.avatar)

                        // The group is shown only after the name, the initials and the avatar
                        // request have been set.
                        binding.profileViewGroup.show()
                    }
                } else {
                    fragment.binding?.profileViewGroup?.hide()
                }
            }
        }
    }
}
