/*
 * Serves clicks for many mobile and TV screens from one listener class, with the action code
 * choosing a branch. Each branch casts target to the type it expects, then calls into that
 * object's view model or into Android intents and activities. No state is kept between clicks.
 * Each listener must be built with an action code whose branch matches the real type of target;
 * otherwise the cast fails when the user clicks.
 */
package se.tv4.tv4play.ui.mobile.player.voting

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Browser
import android.speech.RecognizerIntent
import android.view.View
import androidx.core.content.ContextCompat
import se.tv4.tv4play.domain.util.LocaleUtils
import se.tv4.tv4play.services.tracking.events.SearchAbandonmentType
import se.tv4.tv4play.services.tracking.events.SearchEvent
import se.tv4.tv4play.services.tracking.events.SearchViewType
import se.tv4.tv4play.ui.common.consent.OneTrustConsentActivity
import se.tv4.tv4play.ui.common.consent.OneTrustConsentLaunchMode
import se.tv4.tv4play.ui.common.voting.VotingViewModel
import se.tv4.tv4play.ui.mobile.portability.PortabilityActivity
import se.tv4.tv4play.ui.mobile.profiles.fragments.ConfirmDeleteProfileFragment
import se.tv4.tv4play.ui.mobile.profiles.fragments.SelectAvatarFragment
import se.tv4.tv4play.ui.mobile.search.SearchFragment
import se.tv4.tv4play.ui.mobile.sports.SportsTableauFragment
import se.tv4.tv4play.ui.mobile.sports.ToggleButtonState
import se.tv4.tv4play.ui.mobile.upsell.UpsellMessageFragment
import se.tv4.tv4play.ui.tv.cdp.sidecontent.SideContentItem
import se.tv4.tv4play.ui.tv.dialogs.UpsellDialogFragment
import se.tv4.tv4play.ui.tv.fallback.TvFallbackActivity
import se.tv4.tv4play.ui.tv.lists.page.model.TV4PageItem
import se.tv4.tv4play.ui.tv.lists.tab.model.TV4TabListItem
import se.tv4.tv4play.ui.tv.messages.banner.TvMessageBannerFragment
import se.tv4.tv4play.ui.tv.myaccount.faq.FaqFragment
import se.tv4.tv4play.ui.tv.myaccount.terms.TermsFragment
import se.tv4.tv4play.ui.tv.player.voting.EliminationAllBudgetSpentFragment
import se.tv4.tv4play.ui.tv.player.voting.EliminationVotingSuccessFragment
import se.tv4.tv4play.ui.tv.player.voting.SurveyResultListFragment
import se.tv4.tv4play.ui.tv.player.voting.VoteOpenCloseControllerFragment
import se.tv4.tv4play.ui.tv.profile.delete.ProfileDeleteFragment
import se.tv4.tv4play.ui.tv.profile.edit.ProfileEditSelectFragment
import se.tv4.tv4play.ui.tv.profile.select.ProfileListAdapter
import se.tv4.tv4play.ui.tv.profile.select.ProfileSelectFragment
import se.tv4.tv4playtab.databinding.FragmentTvSearchBinding

/**
 * Because target is typed Any, the compiler cannot check that target matches action. A mismatch
 * only shows up as a ClassCastException when the click happens.
 */
class VotingActionClickListener(
    val target: Any,
    val action: Int,
) : View.OnClickListener {

    // action selects which of the shared click handlers runs for target
    override fun onClick(view: View) {
        when (action) {
            0 -> {
                // The bare cast smart-casts target for the rest of the branch. Every branch below
                // relies on the same pattern.
                target as VoteAllBudgetSpentFragment

                // refreshPoll is called on VotingViewModel's companion and takes the view model as
                // an argument.
                VotingViewModel.refreshPoll(target.viewModel)
            }
            1 -> {
                target as VoteAutomaticOpenSwitchFragment

                target.viewModel.onActionSelected()
            }
            2 -> {
                target as VoteNotRunningFragment

                target.viewModel.onActionSelected()
            }
            3 -> {
                target as VoteSuccessFragment

                target.votingViewModel.let { pollViewModel ->
                    if (pollViewModel.state.value is VotingViewModel.VotingState.VotingSuccess) {
                        VotingViewModel.refreshPoll(pollViewModel)
                    }
                }
            }
            4 -> {
                target as PortabilityActivity

                // The URL is opened as a plain ACTION_VIEW intent. EXTRA_APPLICATION_ID tells the
                // browser which app sent it, so the browser can reuse one tab for this app.
                val uri = Uri.parse(target.config.portabilityUrl())
                Intent(Intent.ACTION_VIEW, uri).apply {
                    putExtra(Browser.EXTRA_APPLICATION_ID, target.packageName)
                }.also {
                    target.startActivity(it)
                    // finish is called right after startActivity, so the portability screen is not
                    // left behind the browser.
                    target.finish()
                }
            }
            5 -> {
                target as ConfirmDeleteProfileFragment
                target.viewModel.popUiStack(1)
            }
            6 -> {
                target as SelectAvatarFragment

                // Same call as action 5, so both screens end the same way.
                target.viewModel.popUiStack(1)
            }
            7 -> {
                target as SearchFragment

                // The same button does two jobs: with an empty query it starts voice input, and
                // with text entered it clears the search.
                when (target.searchViewModel.uiState.value.search.query.isEmpty()) {
                    true -> {
                        // The intent asks for free-form speech in the language of the app's
                        // current locale.
                        val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH).apply {
                            putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
                            putExtra(RecognizerIntent.EXTRA_LANGUAGE, LocaleUtils.locale.language)
                        }
                        // The intent goes through the fragment's activity launcher, so the
                        // recognised text comes back to that launcher's result callback.
                        target.activityLauncher.launch(intent, null)
                    }
                    false -> {
                        // The query is read before resetSearch, so the abandonment event reports
                        // the text the user cleared.
                        val query = target.searchViewModel.uiState.value.search.query
                        target.searchViewModel.resetSearch()
                        target.trackingManager.value.trackSearchEvent(
                            SearchEvent.SearchAbandonment(
                                SearchAbandonmentType.CLEAR,
                                SearchViewType.LIST,
                                query,
                                target.searchTypes))
                    }
                }
            }
            8 -> {
                target as SportsTableauFragment

                // The view switches between the two modes: LIST becomes PANELS and PANELS becomes
                // LIST. The when must cover every Mode value to compile.
                val toggleMode = when (target.tableauListToggleViewModel.viewState.value.mode) {
                    ToggleButtonState.Companion.Mode.LIST -> ToggleButtonState.Companion.Mode.PANELS
                    ToggleButtonState.Companion.Mode.PANELS -> ToggleButtonState.Companion.Mode.LIST
                }
                // update writes a new ToggleButtonState with the flipped mode to the view state.
                target.tableauListToggleViewModel.viewState.update(ToggleButtonState(toggleMode))
            }
            9 -> {
                target as UpsellMessageFragment
                target.dismiss()
            }
            10 -> {
                target as SideContentItem.SideContentItemPlayButton
                target.onClick()
            }
            11 -> {
                target as SideContentItem.SideContentItemButton
                target.onClick()
            }
            12 -> {
                target as UpsellDialogFragment
                target.dismiss()
            }
            13 -> {
                target as TV4PageItem
                // onClick is nullable, so an item without a handler ignores the click.
                target.onClick?.invoke()
            }
            14 -> {
                target as TV4TabListItem
                target.onClick?.invoke()
            }
            15 -> {
                target as TvMessageBannerFragment
                // The banner's button opens TvFallbackActivity on top of the current activity.
                val intent = Intent(target.requireContext(), TvFallbackActivity::class.java)
                target.startActivity(intent)
            }
            16 -> {
                target as FaqFragment.FaqResponseDialogFragment
                target.dismiss()
            }
            17 -> {
                target as TermsFragment
                // This opens the consent activity in its preference centre mode.
                target.startActivity(OneTrustConsentActivity.createIntent(target.requireContext(), OneTrustConsentLaunchMode.PREFERENCE_CENTER))
            }
            18 -> {
                target as EliminationAllBudgetSpentFragment
                // Actions 18 and 19 both refresh all polls through the poll service rather than
                // the view model itself.
                target.viewModel.pollService.refreshPolls()
            }
            19 -> {
                target as EliminationVotingSuccessFragment
                target.viewModel.pollService.refreshPolls()
            }
            20 -> {
                target as SurveyResultListFragment
                target.surveyResultViewModel.let { viewModel ->
                    if (viewModel.pollService.hasSelectedPoll()) {
                        viewModel.showResultsState.value = true
                    } else {
                        viewModel.pollService.refreshPolls()
                    }
                }
            }
            21 -> {
                // The fully qualified name picks the TV fragment, because the simple name refers
                // to the mobile class in this package used by action 1.
                target as se.tv4.tv4play.ui.tv.player.voting.VoteAutomaticOpenSwitchFragment
                // The switch flips from its current state. hideVoting is false here, so the voting
                // view stays visible, unlike in the mobile confirmation listener.
                target.votingViewModel.toggleAutomaticVotingOpen(
                    open = !target.isAutomaticOpenEnabled,
                    hideVoting = false,
                )
            }
            22 -> {
                // The fully qualified name picks the TV class over the mobile
                // VoteNotRunningFragment in this package.
                target as se.tv4.tv4play.ui.tv.player.voting.VoteNotRunningFragment
                target.viewModel.closeVotingSidebar()
            }
            23 -> {
                target as VoteOpenCloseControllerFragment
                target.viewModel.closeVotingSidebar()
            }
            24 -> {
                target as ProfileDeleteFragment
                target.viewModel.openProfileList()
            }
            25 -> {
                target as ProfileEditSelectFragment
                target.viewModel.openProfileList()
            }
            26 -> {
                target as ProfileListAdapter.ProfileAddButtonViewHolder
                target.onAddProfile()
            }
            27 -> {
                target as ProfileSelectFragment
                target.viewModel.openEditProfiles()
            }
            28 -> {
                // The fully qualified name picks the TV search screen, because the simple
                // SearchFragment import refers to the mobile one used by action 7.
                target as se.tv4.tv4play.ui.tv.search.SearchFragment
                // If speechToText is null, the click does nothing.
                target.speechToText?.let {
                    if (it.available) {
                        // RECORD_AUDIO is checked at click time. If granted, listening starts; if
                        // denied, the listener is reset; if speech input is unavailable, the
                        // listener is told listening was cancelled.
                        val checkPermission = ContextCompat.checkSelfPermission(it.context, Manifest.permission.RECORD_AUDIO)
                        if (checkPermission == PackageManager.PERMISSION_GRANTED) {
                            // If no recognizer exists, nothing starts and the listener is not
                            // notified.
                            it.recognizer?.let { speechRecognizer ->
                                val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH).apply {
                                    putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
                                    putExtra(RecognizerIntent.EXTRA_LANGUAGE, LocaleUtils.locale.language)
                                }
                                speechRecognizer.startListening(intent)
                            }
                        } else {
                            it.listener.onListeningReset()
                        }
                    } else {
                        it.listener.onListeningCancelled()
                    }
                }
            }
            else -> {
                // Every unlisted code lands here and assumes target is the TV search binding, then
                // moves focus to its search field.
                target as FragmentTvSearchBinding
                target.searchEdit.requestFocus()
            }
        }
    }

}
