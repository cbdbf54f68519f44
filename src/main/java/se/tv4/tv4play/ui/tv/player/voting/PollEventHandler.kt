/*
 * Routes observed values to UI updates for several TV screens through one function object. `kind`
 * selects a branch, and each branch casts `owner` to the screen type it expects and `value` to the
 * event or state type it handles. The branches cover elimination and survey voting, voting load
 * state, channel selection, profile navigation, profile deletion and selection, opening a sport
 * event, and the sports overlay tabs. The casts are unchecked, so a mismatch between `kind`,
 * `owner` and `value` throws ClassCastException. Most branches reach the view binding through
 * `!!`, so events must arrive only while the owner's views exist.
 */
package se.tv4.tv4play.ui.tv.player.voting

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.clicks.SwitchClickListener
import com.bumptech.glide.Glide
import app.tv.clicks.DispatchingClickListener
import se.tv4.tv4play.app.networking.UiActionFunction
import se.tv4.tv4play.domain.model.account.UserProfile
import se.tv4.tv4play.domain.model.content.channel.Channel
import se.tv4.tv4play.domain.model.content.page.PageType
import se.tv4.tv4play.domain.model.content.sport.SportEvent
import se.tv4.tv4play.services.poll.PollUiEvent
import se.tv4.tv4play.ui.common.dialogs.ErrorDialog
import se.tv4.tv4play.ui.common.voting.ContestantListAdapter
import se.tv4.tv4play.ui.common.voting.SurveyOptionListAdapter
import se.tv4.tv4play.ui.common.voting.VotingViewModel
import se.tv4.tv4play.ui.common.widgets.view.hide
import se.tv4.tv4play.ui.common.widgets.view.setVisible
import se.tv4.tv4play.ui.common.widgets.view.show
import se.tv4.tv4play.ui.mobile.cdp.CdpLauncher
import se.tv4.tv4play.ui.mobile.player.PlaybackActionHandler
import se.tv4.tv4play.ui.mobile.player.voting.VotingActionClickListener
import se.tv4.tv4play.ui.tv.login.fragments.activation.ActivationFragmentAction
import se.tv4.tv4play.ui.tv.navigation.TvHubActivity
import se.tv4.tv4play.ui.tv.page.OverlayTab
import se.tv4.tv4play.ui.tv.page.OverlayTabState
import se.tv4.tv4play.ui.tv.player.widgets.TVChannelSelectorView
import se.tv4.tv4play.ui.tv.profile.ProfileDialogAction
import se.tv4.tv4play.ui.tv.profile.ProfilesActivity
import se.tv4.tv4play.ui.tv.profile.ProfilesViewModel
import se.tv4.tv4play.ui.tv.profile.add.ProfileAddFragment
import se.tv4.tv4play.ui.tv.profile.delete.ProfileDeleteFragment
import se.tv4.tv4play.ui.tv.profile.edit.ProfileEditFragment
import se.tv4.tv4play.ui.tv.profile.edit.ProfileEditSelectFragment
import se.tv4.tv4play.ui.tv.profile.select.ProfileListAdapter
import se.tv4.tv4play.ui.tv.profile.select.ProfileSelectFragment
import se.tv4.tv4play.ui.tv.sports.SportsContentPageFragment
import se.tv4.tv4play.ui.tv.sports.SportsTableauFragment
import se.tv4.tv4play.ui.tv.sports.TvSportsFragment

/**
 * Shared observer callback; [kind] selects which screen's handling is applied to [owner].
 */
class PollEventHandler(
    @JvmField val owner: Any,
    @JvmField val kind: Int
) : (Any?) -> Any? {

    /**
     * Every branch yields Unit except kind 5, which returns whatever `updateChannel` returns. Any
     * kind outside 0 to 9 falls into the final branch, which treats `owner` as a TvSportsFragment.
     */
    override fun invoke(value: Any?): Any? {
        return when (kind) {
            0 -> {
                // Kind 0: fills the screen shown when the vote budget for a contestant is already
                // spent.
                val fragment = owner as EliminationAllBudgetSpentFragment
                val event = value as PollUiEvent.VoteBudgetSpentOnPoll
                val poll = event.poll
                // `binding!!` throws NullPointerException if the fragment's view binding has
                // already been cleared.
                val binding = fragment.binding!!
                // `Color.parseColor` throws IllegalArgumentException when the poll's color string
                // cannot be parsed, before any view is updated.
                val backgroundColor = Color.parseColor(poll.backgroundColor)
                fragment.binding!!.root.setBackgroundColor(backgroundColor)
                val contestant = event.contestant
                val imageUrl = contestant.thankYou.image
                // Loads the contestant's thank-you image, or the avatar when that image is null,
                // cropped to a circle.
                Glide.with(binding.avatar.context)
                    .load(imageUrl ?: contestant.avatar)
                    .circleCrop()
                    .into(binding.avatar)
                val rules = poll.rules
                val alreadyVotedText = binding.alreadyVotedText
                // The message wording depends on whether exactly one vote per option is allowed.
                // For example, 1 selects the single-vote text and 3 selects the multiple-votes
                // text, and both are formatted with the contestant's short name.
                alreadyVotedText.text = if (rules.maxVotesPerOption == 1) {
                    alreadyVotedText.context
                        .getString(fi.welnevik.R.string.polls__elimination__already_voted_single_vote, contestant.shortName)
                } else {
                    alreadyVotedText.context
                        .getString(fi.welnevik.R.string.polls__elimination__already_voted_multiple_votes, contestant.shortName)
                }
                val maxVotesPerOption = rules.maxVotesPerOption
                val maxVotesText = binding.maxVotesText
                // With a one-vote limit the max-votes line is hidden. Any other limit, such as 4,
                // is written into that line.
                if (maxVotesPerOption == 1) {
                    maxVotesText.hide()
                } else {
                    maxVotesText.text = maxVotesText.context
                        .getString(fi.welnevik.R.string.polls__elimination__max_votes, maxVotesPerOption)
                }
                binding.name.text = contestant.name
                val accentColor = Color.parseColor(poll.accentColor)
                // The bar is split into `maxVotesPerOption` sections, and the votes already cast
                // are drawn as previous sections in the accent color. For example, a limit of 5
                // with 5 earlier votes fills all five sections.
                val progressBar = binding.progressBar
                progressBar.strokePreviousColor = accentColor
                progressBar.totalSections = maxVotesPerOption
                progressBar.previousSections = event.previousNumberOfVotes
                binding.voteButton.setOnClickListener(VotingActionClickListener(fragment, 18))
                Unit
            }
            1 -> {
                // Kind 1: fills the confirmation screen shown after an elimination vote succeeds.
                val fragment = owner as EliminationVotingSuccessFragment
                val event = value as PollUiEvent.EliminationVoteSuccess
                val poll = event.poll
                val binding = fragment.binding!!
                val backgroundColor = Color.parseColor(poll.backgroundColor)
                fragment.binding!!.root.setBackgroundColor(backgroundColor)
                val contestant = event.contestant
                val imageUrl = contestant.thankYou.image
                Glide.with(binding.avatar.context)
                    .load(imageUrl ?: contestant.avatar)
                    .circleCrop()
                    .into(binding.avatar)
                // Headline and body text come from the contestant's thank-you data, not from the
                // poll.
                binding.firstLine.text = contestant.thankYou.headline
                binding.secondLine.text = contestant.thankYou.text
                binding.nameText.text = contestant.name
                val accentColor = Color.parseColor(poll.accentColor)
                // Here every counted vote is drawn as a new section and none as previous. For
                // example, 2 earlier votes plus 1 added with a limit of 5 colors 3 of 5 sections
                // in the accent color.
                val progressBar = binding.progressBar
                progressBar.strokeNewColor = accentColor
                progressBar.totalSections = poll.rules.maxVotesPerOption
                progressBar.previousSections = 0
                progressBar.newSections = event.previousNumberOfVotes + event.addNumberOfVotes
                binding.closeButton.setOnClickListener(VotingActionClickListener(fragment, 19))
                Unit
            }
            2 -> {
                val fragment = owner as SurveyOptionListFragment
                // The cast accepts null. A null value skips all UI work and still returns Unit.
                val event = value as PollUiEvent.SelectSurveyPollOption?
                if (event != null) {
                    val poll = event.poll
                    // A new adapter is built for every event, replacing the list's previous
                    // adapter and its state.
                    val adapter = SurveyOptionListAdapter(poll.id, PlaybackActionHandler(2, fragment, poll), poll.showResults)
                    val selectedOption = event.selectedOption
                    // An option is marked selected only when its id equals the selected option's
                    // id. With no selection, no item is marked.
                    adapter.submitList(
                        poll.options.map { option ->
                            SurveyOptionListAdapter.SurveyPollOptionItem(option, option.id == selectedOption?.id)
                        }
                    )
                    val binding = fragment.binding!!
                    binding.title.text = poll.title
                    val subtitle = poll.subtitle
                    val subtitleView = binding.subtitle
                    // The subtitle view is shown only for a non-null, non-empty subtitle, and
                    // hidden otherwise.
                    if (!subtitle.isNullOrEmpty()) {
                        subtitleView.text = subtitle
                        subtitleView.show()
                    } else {
                        subtitleView.hide()
                    }
                    binding.imageGradient.hide()
                    binding.image.hide()
                    val optionList = binding.optionList
                    optionList.adapter = adapter
                    val submitButton = binding.submitButton
                    // Submitting stays disabled until an option has been selected.
                    submitButton.isEnabled = selectedOption != null
                    submitButton.setOnClickListener(SwitchClickListener(11, selectedOption, fragment, poll))
                    val submitButtonText = poll.buttonText
                    // When the poll has no button text, the label keeps whatever text it already
                    // had.
                    if (submitButtonText != null) {
                        fragment.binding!!.submitButtonLabel.text = submitButtonText
                    }
                    // The focus-search hook is rebuilt with the current selection on each event.
                    optionList.onInterceptFocusSearch = SurveyOptionKeyFocusFunction(fragment, selectedOption)
                }
                Unit
            }
            3 -> {
                // Kind 3: builds the contestant list for an elimination poll. A null event leaves
                // the screen unchanged.
                val fragment = owner as VoteContestantsFragment
                val event = value as PollUiEvent.SelectEliminationContestantOption?
                if (event != null) {
                    val poll = event.poll
                    // The adapter is stored on the fragment, then attached to the list, so the
                    // fragment and this branch share the same instance.
                    fragment.contestantAdapter = ContestantListAdapter(
                        poll.id,
                        ContestantSelectHandler(fragment),
                        ContestantFocusHandler(fragment)
                    )
                    fragment.binding!!.contestantList.adapter = fragment.contestantAdapter
                    fragment.binding!!.root.setBackgroundColor(Color.parseColor(poll.backgroundColor))
                    val contestantAdapter = fragment.contestantAdapter
                    contestantAdapter?.highlightColor = poll.accentColor
                    contestantAdapter?.totalSections = poll.rules.maxVotesPerOption
                    fragment.binding!!.title.text = poll.title
                    fragment.binding!!.subtitle.text = poll.subtitle
                    // Contestants of the active options come first, followed by the eliminated
                    // contestants. A runnable for the fragment is passed along with the list.
                    fragment.contestantAdapter?.submitList(
                        poll.options.map { it.contestant } + poll.eliminatedContestants,
                        kotlinx.coroutines.rx2.FocusRequestRunnable(fragment, 12)
                    )
                }
                Unit
            }
            4 -> {
                val fragment = owner as VoteLoadingFragment
                val state = value as VotingViewModel.VotingState
                // Only the Loading state changes anything: it sets the background color. Other
                // voting states are ignored.
                if (state is VotingViewModel.VotingState.Loading) {
                    fragment.binding!!.root.setBackgroundColor(state.backgroundColor)
                }
                Unit
            }
            // Kind 5 passes the channel straight to the selector view and returns its result.
            5 -> (owner as TVChannelSelectorView).updateChannel(value as Channel)
            6 -> {
                val activity = owner as ProfilesActivity
                val state = value as ProfilesViewModel.SelectProfileState
                // Loading shows the loader. Each screen state shows its fragment under a fixed tag
                // and then hides the loader.
                if (state is ProfilesViewModel.SelectProfileState.Loading) {
                    activity.binding.loaderContainer.show()
                } else if (state is ProfilesViewModel.SelectProfileState.ShowProfileList) {
                    activity.showFragment(ProfileSelectFragment(), "SELECT_PROFILE_FRAGMENT")
                    activity.binding.loaderContainer.hide()
                } else if (state is ProfilesViewModel.SelectProfileState.ShowEditProfileList) {
                    activity.showFragment(ProfileEditSelectFragment(), "SELECT_EDIT_PROFILE_FRAGMENT")
                    activity.binding.loaderContainer.hide()
                } else if (state is ProfilesViewModel.SelectProfileState.ShowAddProfile) {
                    activity.showFragment(ProfileAddFragment(), "ADD_PROFILE_FRAGMENT")
                    activity.binding.loaderContainer.hide()
                } else if (state is ProfilesViewModel.SelectProfileState.ShowEditProfile) {
                    val userProfile = state.userProfile
                    val fragment = ProfileEditFragment()
                    // The edit fragment receives the profile through its arguments. The year of
                    // birth is stored as a string, and the removable flag comes from `isCustom`.
                    val bundle = Bundle()
                    bundle.putString("PROFILE_ID_ARG", userProfile.id)
                    bundle.putString("PROFILE_NAME_ARG", userProfile.name)
                    bundle.putString("PROFILE_BIRTH_DATE_ARG", userProfile.yearOfBirth.toString())
                    bundle.putString("PROFILE_AVATAR_URL_ARG", userProfile.avatarUrl)
                    bundle.putBoolean("PROFILE_IS_REMOVABLE", userProfile.isCustom)
                    bundle.putBoolean("PROFILE_IS_CHILD", userProfile.isChild)
                    fragment.arguments = bundle
                    activity.showFragment(fragment, "EDIT_PROFILE_FRAGMENT")
                    activity.binding.loaderContainer.hide()
                } else if (state is ProfilesViewModel.SelectProfileState.ShowDeleteProfile) {
                    activity.showFragment(ProfileDeleteFragment(), "DELETE_PROFILE_FRAGMENT")
                    activity.binding.loaderContainer.hide()
                } else if (state is ProfilesViewModel.SelectProfileState.NavigateToStartPage) {
                    // Starts the hub activity with the data URI of the intent that launched this
                    // activity, which may be null, then finishes this activity.
                    val intent = Intent(activity, TvHubActivity::class.java)
                    intent.data = activity.intent?.data
                    activity.startActivity(intent)
                    activity.finish()
                } else if (state is ProfilesViewModel.SelectProfileState.FailedToOpenProfileList) {
                    // Each failure state opens an error dialog with its own pair of
                    // ProfileDialogAction values.
                    ErrorDialog.show(activity, ProfileDialogAction(activity, 0), ProfileDialogAction(activity, 1))
                } else if (state is ProfilesViewModel.SelectProfileState.FailedToOpenCreateProfile) {
                    ErrorDialog.show(activity, ProfileDialogAction(activity, 2), ProfileDialogAction(activity, 3))
                } else if (state is ProfilesViewModel.SelectProfileState.FailedToOpenEditProfiles) {
                    ErrorDialog.show(activity, ProfileDialogAction(activity, 4), ProfileDialogAction(activity, 5))
                } else if (state is ProfilesViewModel.SelectProfileState.FailedToOpenEditProfile) {
                    // This failure passes the state itself into its first dialog action, through a
                    // lambda.
                    ErrorDialog.show(activity, { UiActionFunction(23, activity, state)() }, ProfileDialogAction(activity, 6))
                } else if (state is ProfilesViewModel.SelectProfileState.FailedToAutomaticSelectProfile) {
                    // Any state not matched above leaves the activity unchanged.
                    ErrorDialog.show(activity, ProfileDialogAction(activity, 7), ProfileDialogAction(activity, 8))
                }
                Unit
            }
            7 -> {
                // Kind 7: fills the delete-confirmation screen. Only the ShowDeleteProfile state
                // is handled.
                val fragment = owner as ProfileDeleteFragment
                val state = value as ProfilesViewModel.SelectProfileState
                if (state is ProfilesViewModel.SelectProfileState.ShowDeleteProfile) {
                    val binding = fragment.binding!!
                    val context = fragment.requireContext()
                    // The profile placeholder drawable is shown until the avatar URL has loaded.
                    val request = Glide.with(context)
                        .load(state.profileAvatarUrl)
                        .placeholder(ContextCompat.getDrawable(fragment.requireContext(), fi.welnevik.R.drawable.profile_avatar_profile))
                        .circleCrop()
                    request.into(fragment.binding!!.avatar)
                    val profileName = state.profileName
                    binding.nameText.text = profileName
                    // Initials derived from the profile name are shown next to the name.
                    binding.initialsText.text = UserProfile.initialsOf(profileName)
                    val confirmButton = binding.confirmButton
                    confirmButton.setOnClickListener(DispatchingClickListener(7, fragment, state))
                    // Focus starts on the confirm button, so it is the first control selected on
                    // the TV remote.
                    confirmButton.requestFocus()
                    binding.cancelButton.setOnClickListener(VotingActionClickListener(fragment, 24))
                }
                Unit
            }
            8 -> {
                val fragment = owner as ProfileSelectFragment
                val state = value as ProfilesViewModel.SelectProfileState
                if (state is ProfilesViewModel.SelectProfileState.ShowProfileList) {
                    // Profiles are mapped to list items, an add button is appended, and the result
                    // is cut to 10 items. For example, 9 profiles give 9 profiles plus the add
                    // button, while 12 profiles give the first 10 profiles and no add button.
                    val profileList = state.profiles
                        .map<UserProfile, ProfileListAdapter.ProfileItem> { ProfileListAdapter.ProfileItem.ProfileOption(it) }
                        .plus(ProfileListAdapter.ProfileItem.AddProfileButton)
                        .take(10)
                    // Edit mode on the adapter follows `areChildProfilesEnabled`, through the
                    // fragment's `profileLocked` flag.
                    fragment.profileLocked = state.areChildProfilesEnabled
                    val profileListAdapter = fragment.profileListAdapter
                    profileListAdapter.editMode = fragment.profileLocked
                    profileListAdapter.submitList(profileList)
                    // Focus moves to the list after the items are submitted.
                    fragment.binding!!.profileList.requestFocus()
                } else if (state is ProfilesViewModel.SelectProfileState.FailedToSelectProfile) {
                    val context = fragment.requireContext()
                    // A failed selection opens an error dialog whose first action receives the
                    // failing state.
                    ErrorDialog.show(context, { UiActionFunction(26, fragment, state)() }, { ActivationFragmentAction(fragment, 5)() })
                }
                Unit
            }
            9 -> {
                val view = owner as RecyclerView
                val sportEvent = value as SportEvent
                // Kind 9 opens the event by its id, using the RecyclerView's context.
                CdpLauncher.launch(view.context, sportEvent.id)
                Unit
            }
            else -> {
                val fragment = owner as TvSportsFragment
                val state = value as OverlayTabState
                val radioGroup = fragment.binding!!.radioGroup
                // When the radio group's visibility differs from the requested visibility, only
                // the visibility changes and the tab content is left alone. For example, a hidden
                // group with a visible TABLEAU state is shown without replacing the fragment.
                // Content is replaced only when the visibility already matches.
                if ((radioGroup.visibility == View.VISIBLE) != state.visible) {
                    fragment.binding!!.radioGroup.setVisible(state.visible)
                } else {
                    val tab = state.tab
                    if (tab == OverlayTab.DISCOVER) {
                        val pageFragment = SportsContentPageFragment()
                        val bundle = Bundle()
                        // The discover tab always loads the regular page with id "sport".
                        bundle.putString("PAGE_ID", "sport")
                        bundle.putString("PAGE_TYPE", PageType.REGULAR_PAGE.name)
                        pageFragment.arguments = bundle
                        fragment.replaceFragment(pageFragment, "SPORTS_CONTENT_PAGE_FRAGMENT")
                        fragment.binding!!.radioDiscover.requestFocus()
                        // `focusPending` is set after focus is requested on the matching radio
                        // button. Tabs other than DISCOVER and TABLEAU change nothing.
                        fragment.focusPending = true
                    } else if (tab == OverlayTab.TABLEAU) {
                        fragment.replaceFragment(SportsTableauFragment(), "SPORTS_TABLEAU_FRAGMENT")
                        fragment.binding!!.radioTableau.requestFocus()
                        fragment.focusPending = true
                    }
                }
                Unit
            }
        }
    }
}
