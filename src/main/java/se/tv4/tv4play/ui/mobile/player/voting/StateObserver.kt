/*
 * Routes state updates and UI callbacks to the screens that render them. Each StateObserver pairs
 * an owner object with a branch number, and invoke runs the handler for that branch: it casts the
 * owner and the payload to the types that branch expects and then updates views, adapters or view
 * models. Most handlers take a state snapshot (voting, profile management, search, requests for
 * pages, login, QR code, menu or modal messages) and redraw the owner's views from it, so they can
 * run again and again with new snapshots. The branch number must match the owner's type, or the
 * cast at the top of that branch throws ClassCastException.
 */
package se.tv4.tv4play.ui.mobile.player.voting

import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Color
import android.transition.TransitionManager
import android.view.LayoutInflater
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.core.view.children
import androidx.fragment.app.setFragmentResult
import com.bumptech.glide.Glide
import fi.welnevik.R
import se.tv4.tv4play.domain.model.account.InitActivationResult
import se.tv4.tv4play.domain.model.account.User
import se.tv4.tv4play.domain.model.content.clip.Clip
import se.tv4.tv4play.domain.model.content.movie.Movie
import se.tv4.tv4play.domain.model.content.page.Page
import se.tv4.tv4play.domain.model.content.page.PageType
import se.tv4.tv4play.domain.model.content.panel.PaginatedPanel
import se.tv4.tv4play.domain.model.content.program.ProgramAsset
import se.tv4.tv4play.domain.model.content.series.Series
import se.tv4.tv4play.domain.model.content.sport.SportEvent
import se.tv4.tv4play.domain.model.menu.MenuItem
import se.tv4.tv4play.domain.model.menu.MenuItemType
import se.tv4.tv4play.domain.model.message.ModalMessage
import se.tv4.tv4play.domain.model.message.ServiceMessage
import se.tv4.tv4play.services.tracking.events.AccountEvent
import se.tv4.tv4play.services.util.RequestState
import se.tv4.tv4play.services.util.ResourceState
import se.tv4.tv4play.ui.common.dialogs.ErrorDialog
import se.tv4.tv4play.ui.common.util.AnimationUtils
import se.tv4.tv4play.ui.common.widgets.textfield.updateText
import se.tv4.tv4play.ui.common.util.ImageRender
import se.tv4.tv4play.ui.common.voting.VotingViewModel
import se.tv4.tv4play.ui.common.widgets.textfield.*
import se.tv4.tv4play.ui.common.widgets.textview.*
import se.tv4.tv4play.ui.common.widgets.view.*
import se.tv4.tv4play.ui.mobile.message.modal.ModalMessageActivity
import se.tv4.tv4play.ui.mobile.message.modal.ModalMessageParams
import se.tv4.tv4play.ui.mobile.page.ContentPageFragment
import se.tv4.tv4play.ui.mobile.profiles.ManageProfilesViewModel
import se.tv4.tv4play.ui.mobile.profiles.fragments.ConfirmDeleteProfileFragment
import se.tv4.tv4play.ui.mobile.profiles.fragments.ManageProfileFragment
import se.tv4.tv4play.ui.mobile.profiles.fragments.SelectAvatarFragment
import se.tv4.tv4play.ui.mobile.profiles.fragments.SelectProfileFragment
import se.tv4.tv4play.ui.mobile.search.SearchUiState
import se.tv4.tv4play.ui.mobile.search.all.SearchAllResultsFragment
import se.tv4.tv4play.ui.mobile.search.clips.SearchClipAdapter
import se.tv4.tv4play.ui.mobile.search.clips.SearchClipResultsFragment
import se.tv4.tv4play.ui.mobile.search.common.SearchItem
import se.tv4.tv4play.ui.mobile.search.empty.SearchEmptyResultFragment
import se.tv4.tv4play.ui.mobile.search.programs.SearchProgramAdapter
import se.tv4.tv4play.ui.mobile.search.programs.SearchProgramResultsFragment
import se.tv4.tv4play.ui.mobile.search.simple.SearchSimpleItemsAdapter
import se.tv4.tv4play.ui.mobile.search.sports.SearchSportEventResultsFragment
import se.tv4.tv4play.ui.mobile.search.sports.SearchSportEventsAdapter
import se.tv4.tv4play.ui.mobile.search.suggestions.SearchSuggestionsFragment
import se.tv4.tv4play.ui.mobile.search.tabs.SearchTabAdapter
import se.tv4.tv4play.ui.mobile.showall.ShowAllActivity
import se.tv4.tv4play.ui.mobile.showall.ShowAllViewModel
import se.tv4.tv4play.ui.mobile.sports.SportsFragment
import se.tv4.tv4play.ui.mobile.sports.SportsTableauFragment
import se.tv4.tv4play.ui.mobile.toolbar.ToolbarViewModel
import se.tv4.tv4play.ui.tv.categories.CategoryGridFragment
import se.tv4.tv4play.ui.tv.categories.CategoryPageClickListener
import se.tv4.tv4play.ui.tv.categories.CategoryGridLayoutListener
import se.tv4.tv4play.ui.tv.categories.PageGridAdapter
import se.tv4.tv4play.ui.tv.cdp.CdpViewModel
import se.tv4.tv4play.ui.tv.lists.highlight.model.TV4HighlightListItem
import se.tv4.tv4play.ui.tv.lists.multiple.TV4MultipleListView
import se.tv4.tv4play.ui.tv.lists.program.model.TV4ProgramListItem
import se.tv4.tv4play.ui.tv.lists.sportevent.model.TV4SportEventListItem
import se.tv4.tv4play.ui.tv.login.fragments.activation.ActivationBaseFragment
import se.tv4.tv4play.ui.tv.login.fragments.activation.ActivationCodeFragment
import se.tv4.tv4play.ui.tv.login.fragments.activation.ActivationFragmentAction
import se.tv4.tv4play.ui.tv.login.fragments.activation.ActivationQrCodeFragment
import se.tv4.tv4play.ui.tv.login.fragments.activation.ActivationType
import se.tv4.tv4play.ui.tv.login.fragments.landing.LoginLandingFragment
import se.tv4.tv4play.ui.tv.menu.adapter.HubMenuAdapter
import se.tv4.tv4play.ui.tv.messages.banner.TvMessageBannerFragment
import se.tv4.tv4play.ui.tv.messages.modal.BaseTvHubActivity
import se.tv4.tv4play.ui.tv.myaccount.account.AccountInfoFragment
import se.tv4.tv4play.ui.tv.player.config.TVPlayerConfigurationProvider
import se.tv4.tv4playtab.databinding.CellProfileBinding
import timber.log.Timber
import se.tv4.nordicplayer.config.PlayerSettings

/**
 * Adapts one owner and one branch number into a one-argument function, so the same class can be
 * passed as an observer or a callback for many screens; branch picks the handler and owner is the
 * object it acts on.
 */
class StateObserver(
    val owner: Any,
    val branch: Int,
) : Function1<Any?, Any?> {
    /**
     * Runs the handler chosen by branch with p1 as the payload. Most branches return Unit, but the
     * default branch returns the PlayerSettings it was given, so the result is typed Any.
     */
    override fun invoke(p1: Any?): Any {
        // Any branch number not listed below falls through to the default branch, which expects a
        // TVPlayerConfigurationProvider owner and PlayerSettings.
        return when (branch) {
    0 -> {
      (owner as VoteSuccessFragment).run {
        val state = p1 as VotingViewModel.VotingState
        // Only VotingSuccess is drawn, and every other voting state leaves the views as they are.
        if (state is VotingViewModel.VotingState.VotingSuccess) {
          binding!!.let { binding ->
            val eliminationPoll = state.eliminationPoll
            // The poll's background colour is optional; when it is present it is parsed as a
            // colour string, and Color.parseColor throws IllegalArgumentException for a string it
            // cannot read.
            eliminationPoll.backgroundColor?.let { 
              this.binding!!.root.setBackgroundColor(Color.parseColor(it))
            }
            val contestant = state.contestant
            val contestantPicture = contestant.thankYou
            // circleCrop crops the contestant's thank-you image to a circle before it goes into
            // the profile image view.
            Glide.with(binding.profileImage.context)
              .load(contestantPicture.image)
              .circleCrop()
              .into(binding.profileImage)
            binding.headerLine1.text = contestantPicture.headline
            binding.headerLine2.text = contestantPicture.text
            binding.profileName.text = contestant.name
            val poll = eliminationPoll
            val progressBar = binding.votingProgress
            poll.accentColor?.let { progressBar.strokeNewColor = Color.parseColor(it) }
            val votingRules = poll.rules
            // The progress bar has one section for each vote an option may receive, and every vote
            // counted so far is drawn as new. For example, maxVotesPerOption 5 with 2 earlier
            // votes and 1 added gives totalSections 5, previousSections 0 and newSections 3.
            progressBar.totalSections = votingRules.maxVotesPerOption
            progressBar.previousSections = 0
            progressBar.newSections = state.previousNumberOfVotes + state.addNumberOfVotes
            binding.closeButton.setOnClickListener(VotingActionClickListener(this, 3))
          }
        }
      }
    }
    1 -> {
      (owner as ConfirmDeleteProfileFragment).run {
        val state = p1 as ManageProfilesViewModel.ManageProfilesState
        // The profile being deleted comes from the inputs; when it is null, initials and name are
        // passed as null and the remove button ends up disabled.
        val selectedProfile = state.profileInputs.profile
        binding?.profileView?.apply {
          textInitials.setTextOrHide(selectedProfile?.initials)
          textName.setTextOrHide(selectedProfile?.name)
          ImageRender.loadImage(requireContext(), imageAvatar, selectedProfile?.avatarUrl, true)
        }
        binding?.removeButton?.apply {
          // Removal is allowed only for a profile that exists and is custom.
          isEnabled = selectedProfile != null && selectedProfile.isCustom
        }
        Unit
      }
    }
    2 -> {
      (owner as ManageProfileFragment).run {
        val state = p1 as ManageProfilesViewModel.ManageProfilesState
        // The child-limit note shows only when a child profile is chosen and no further child
        // profile can be added besides the current one.
        binding?.childProfileLimitInfo?.setVisibleOrInvisible(
          state.profileInputs.isChild && !viewModel.currentState.canAddChildProfileExceptCurrent())
        // The name can be edited unless a child profile is chosen and the child-profile limit is
        // already reached.
        binding?.inputEditName?.setEnabled(!state.profileInputs.isChild || viewModel.currentState.canAddChildProfileExceptCurrent())
        val currentUi = state.currentUi
        val profile = state.profileInputs
        binding?.apply {
          // Choosing between adult and child is offered only while a new profile is being added,
          // not while one is being edited.
          profileTypeToggle.setVisible(currentUi == ManageProfilesViewModel.ManageProfilesUi.ADD_PROFILE)
          context?.also {
            // The chosen option gets the white_alpha_80 tint with the background colour as its
            // text, and the other option gets a transparent tint with white_alpha_70 text, so only
            // one of them looks selected at a time.
            if (profile.isChild) {
              val color = ContextCompat.getColor(requireContext(), R.color.background)
              childProfileOption.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(it, R.color.white_alpha_80))
              childProfileOption.setTextColor(color)
              adultProfileOption.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(it, R.color.transparent))
              adultProfileOption.setTextColor(ContextCompat.getColor(requireContext(), R.color.white_alpha_70))
            } else {
              val color = ContextCompat.getColor(requireContext(), R.color.background)
              adultProfileOption.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(it, R.color.white_alpha_80))
              adultProfileOption.setTextColor(color)
              childProfileOption.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(it, R.color.transparent))
              childProfileOption.setTextColor(ContextCompat.getColor(requireContext(), R.color.white_alpha_70))
            }
          }
          // Year of birth is asked for only for adult profiles, and the child info shows only for
          // child profiles.
          inputLayoutYearOfBirth.setVisible(!profile.isChild)
          childProfileInfo.setVisible(profile.isChild)
        }
        // Null name or year becomes an empty string before it is written to the fields.
        binding?.inputEditName?.updateText(profile.name.orEmpty())
        binding?.inputEditYearOfBirth?.updateText(profile.yearOfBirth.orEmpty())
        binding?.avatarView?.apply {
          textInitials.setTextOrHide(profile.initials)
          imageCornerAction.setImageDrawable(context?.getDrawable(R.drawable.ic_edit_16dp))
          imageCornerAction.show()
          ImageRender.loadImage(requireContext(), imageAvatar, profile.avatarUrl, true)
        }
        val yearOfBirth = profile.yearOfBirth
        val name = profile.name
        val avatarUrl = profile.avatarUrl
        val selectedProfile = state.profileInputs.profile
        // Save is enabled by UI mode, and any mode other than add or edit disables it.
        binding?.buttonSave?.isEnabled =
          when (currentUi) {
            ManageProfilesViewModel.ManageProfilesUi.ADD_PROFILE -> {
              // Adding needs complete inputs, and a child profile also needs child profiles not
              // disabled, enabled in the current state, and room for another child. For example,
              // complete inputs for a child with isChildProfilesEnabled true but no room left
              // keeps save disabled.
              profile.isComplete() && if (profile.isChild) {
                !viewModel.childProfilesDisabled &&
                  viewModel.currentState.let { it.isChildProfilesEnabled && it.canAddChildProfileExceptCurrent() }
              } else {
                true
              }
            }
            // Editing needs complete inputs plus at least one change. Names are compared trimmed,
            // so "Anna " against "Anna" is no change, and the stored year is turned into a string
            // and compared with the trimmed input year.
            ManageProfilesViewModel.ManageProfilesUi.EDIT_PROFILE ->
              profile.isComplete() &&
              ((selectedProfile?.name?.trim() != name?.trim()) ||
                (selectedProfile?.yearOfBirth?.toString() != yearOfBirth?.trim()) ||
                (selectedProfile?.avatarUrl != avatarUrl))
            else -> false
          }
        // The remove button is shown only when editing an existing custom profile.
        binding?.buttonRemove?.setVisible(
          currentUi == ManageProfilesViewModel.ManageProfilesUi.EDIT_PROFILE && selectedProfile != null && selectedProfile.isCustom)
        Unit
      }
    }
    3 -> {
      (owner as SelectAvatarFragment).run {
        val state = p1 as ManageProfilesViewModel.ManageProfilesState
        val avatarList = state.profileAvatarUrlsRequest
        // A failed avatar request and a null request change nothing on screen.
        when (avatarList) {
          is RequestState.Failure -> {
          }
          is RequestState.Loading -> {
            // beginDelayedTransition animates the spinner and container visibility changes that
            // follow it.
            binding?.contentLayout?.let(TransitionManager::beginDelayedTransition)
            binding?.contentState?.spinnerLayout?.show()
            binding?.avatarsContainer?.hide()
          }
          is RequestState.Success -> {
            val urls = avatarList.data
            val initials = state.profileInputs.initials
            binding?.contentLayout?.let(TransitionManager::beginDelayedTransition)
            binding?.contentState?.spinnerLayout?.hide()
            binding?.avatarsContainer?.let { container ->
              if (container.children.none { it.tag == "AVATAR_VIEW_TAG" }) {
                urls.forEach {
                  val item = LayoutInflater.from(requireContext()).inflate(R.layout.cell_profile, null, false)
                  item.id = View.generateViewId()
                  item.tag = "AVATAR_VIEW_TAG"
                  container.addView(item)
                  binding?.avatarsFlow?.addView(item)
                }
              }
              // Cells are refreshed on every Success, so initials and click targets follow the
              // current inputs.
              urls.forEachIndexed { currentIndex, url -> 
                val selectedChild = container.getChildAt(currentIndex + 1)
                if (selectedChild?.tag == "AVATAR_VIEW_TAG") {
                  val binding = CellProfileBinding.bind(selectedChild)
                  binding.textName.hide()
                  binding.textInitials.setTextOrHide(initials)
                  binding.imageCenterAction.hide()
                  binding.imageCornerAction.hide()
                  ImageRender.loadImage(requireContext(), binding.imageAvatar, url, resize = true)

                  binding.root.apply {
                    setOnClickListener {
                      // Tapping a cell sends that cell's URL as the final avatar choice to the
                      // view model.
                      viewModel.handleAction(ManageProfilesViewModel.ManageProfilesAction.Avatar.SetFinal(url))
                    }
                    show()
                  }
                }
              }
              container.show()
            }
          }
          null -> {
          }
        }
        Unit
      }
    }
    4 -> {
      (owner as SelectProfileFragment).run {
        val state = p1 as ManageProfilesViewModel.ManageProfilesState
        val settings = state.profileSettingsRequest
        // The profile list is drawn only when both the settings and the child-profile
        // configuration requests have succeeded. If either one failed, the failure is only logged;
        // otherwise loading is shown.
        if (settings is RequestState.Success && state.childProfilesConfigurationRequest is RequestState.Success) {
          renderState(state)
        } else if (settings is RequestState.Failure || state.childProfilesConfigurationRequest is RequestState.Failure) {
          Timber.d("profileSettingsRequest failed")
        } else {
          showLoading()
        }
        Unit
      }
    }
    5 -> {
      (owner as SearchAllResultsFragment).run {
        val uiState = p1 as SearchUiState
        val query = uiState.search.query
        val allResults = uiState.search.allListResults
        // A missing result set gives an empty list, so the adapter then receives an empty list or
        // only the load-more entry.
        val all = (allResults?.all)?.items.orEmpty()
      val title = getString(R.string.search__tabs__all_results)

        // Each asset's index is its position in the result list, and every item carries the
        // all-results tab title and the query.
        val items =
          all.mapIndexed { index, asset ->
            when (asset) {
              is Clip -> SearchItem.SearchClipItem(asset, index, title, query)
              is SportEvent -> {
                SearchItem.SearchSportEventItem(asset, index, title, query)
              }
              is Movie -> SearchItem.SearchProgramItem(asset, index, title, query)
              is Series -> SearchItem.SearchProgramItem(asset, index, title, query)
              is Page -> SearchItem.SearchPageItem(asset, index, query)
              else -> {
                // An asset of any type other than clip, sport event, movie, series or page stops
                // the mapping with an exception.
                throw UnsupportedOperationException("Unsupported asset $asset")
              }
            }
          }

      // A load-more entry is added after the items when the server says more exist. For example,
      // 20 results with hasMore true give 21 entries.
      val allItems = if (uiState.search.allListResults?.all?.hasMore == true) {
        items + SearchItem.SearchLoadMoreItem
      } else {
        items
      }

        // The list is submitted only if the recycler's adapter is a SearchSimpleItemsAdapter; any
        // other adapter, or none, is left untouched.
        binding!!.allResultsRecycler.adapter?.let { (it as? SearchSimpleItemsAdapter)?.submitList(allItems) }
        Unit
      }
    }
    6 -> {
      (owner as SearchClipResultsFragment).run {
        val uiState = p1 as SearchUiState
        val query = uiState.search.query
        // Clips come from the typed results, and their absence gives an empty list.
        val clips = uiState.search.typedListResults?.clips
        val clipItems =
          clips?.items.orEmpty().mapIndexed { index, clip ->
            SearchItem.SearchClipItem(clip, index, getString(R.string.search__tabs__clips), query)
          }
        val normalItems =
          if (uiState.search.typedListResults?.clips?.hasMore == true) {
            clipItems + SearchItem.SearchLoadMoreItem
          } else {
            clipItems
          }
        binding?.clipResultsRecycler?.let {
          val adapter = it.adapter as? SearchClipAdapter
          adapter?.let { adapter ->
            adapter.submitList(normalItems)
          }
        }
        Unit
      }
    }
    7 -> {
      (owner as SearchEmptyResultFragment).run {
        val uiState = p1 as SearchUiState
        if (uiState.search.hasEmptyResults) {
          // The searched text is shown wrapped in double quotes, and only when the search reports
          // empty results.
          binding.emptyResultMessage.text = "\"${uiState.search.query}\""
        }
      }
    }
    8 -> {
      (owner as SearchProgramResultsFragment).run {
        val uiState = p1 as SearchUiState
        val query = uiState.search.query
        // Program results follow the same pattern as the clip tab: map with index, tab title and
        // query, then add load-more when hasMore is true.
        val programs = uiState.search.typedListResults?.programs
        val items =
          programs?.items.orEmpty().mapIndexed { index, program ->
            SearchItem.SearchProgramItem(program, index, getString(R.string.search__tabs__programs), query)
          }
        val normalItems =
          if (uiState.search.typedListResults?.programs?.hasMore == true) {
            items + SearchItem.SearchLoadMoreItem
          } else {
            items
          }
        binding!!.searchProgramsRecycler.let {
          val adapter = it.adapter as? SearchProgramAdapter
          adapter?.submitList(normalItems)
        }
        Unit
      }
    }
    9 -> {
      (owner as SearchSimpleItemsAdapter).run {
        // Forwards the clicked SearchItem to onItemClick, with null as the second argument.
        onItemClick.invoke(p1 as SearchItem, null)
        Unit
      }
    }
    10 -> {
      (owner as SearchSportEventResultsFragment).run {
        val uiState = p1 as SearchUiState
        val query = uiState.search.query
        // Sport events follow the same pattern as the other typed tabs, titled with the
        // sport-event tab string.
        val sportEvents = uiState.search.typedListResults?.sportEvents
        val sportEventsItems =
          sportEvents?.items.orEmpty().mapIndexed { index, sportEvent ->
            SearchItem.SearchSportEventItem(sportEvent, index, getString(R.string.search__tabs__sportevent), query)
          }
        val normalItems =
          if (uiState.search.typedListResults?.sportEvents?.hasMore == true) {
            sportEventsItems + SearchItem.SearchLoadMoreItem
          } else {
            sportEventsItems
          }
        binding!!.sportEventResultsRecycler.let {
          val adapter = it.adapter as? SearchSportEventsAdapter
          adapter?.submitList(normalItems)
        }
        Unit
      }
    }
    11 -> {
      (owner as SearchSuggestionsFragment).run {
        val uiState = p1 as SearchUiState
        // A non-blank query shows the all-results list. A blank or whitespace-only query shows
        // history and popular searches instead.
        if (uiState.search.query.isNotBlank()) {
          val query = uiState.search.query
          val allResults = uiState.search.allListResults
          val all = (allResults?.all)?.items.orEmpty()
      val title = getString(R.string.search__tabs__all_results)

          val items =
            all.mapIndexed { index, asset ->
              when (asset) {
                is Clip -> SearchItem.SearchClipItem(asset, index, title, query)
                is SportEvent -> {
                  SearchItem.SearchSportEventItem(asset, index, title, query)
                }
                is Movie -> SearchItem.SearchProgramItem(asset, index, title, query)
                is Series -> SearchItem.SearchProgramItem(asset, index, title, query)
                is Page -> SearchItem.SearchPageItem(asset, index, query)
                else -> {
                  throw UnsupportedOperationException("Unsupported asset $asset")
                }
              }
            }

      val allItems = if (allResults?.all?.hasMore == true) {
        items + SearchItem.SearchLoadMoreItem
      } else {
        items
      }

          binding!!.allResultsRecycler.adapter?.let { (it as? SearchSimpleItemsAdapter)?.submitList(allItems) }
        } else {
          val suggestionsTitle = getString(R.string.search__popular_searches)
          val popularItems =
            uiState.popular.mapIndexed { index, item ->
              SearchItem.SearchProgramItem(item as ProgramAsset, index, suggestionsTitle, null)
            }
          val historySectionTitle = getString(R.string.search__search_history__headline)
          val historyItems =
            uiState.history.mapIndexed { index, asset ->
              when (asset) {
                is Clip -> {
                  SearchItem.SearchClipItem(asset, index, historySectionTitle, null)
                }
                is SportEvent -> SearchItem.SearchSportEventItem(asset, index, historySectionTitle, null)
                is Movie -> SearchItem.SearchProgramItem(asset, index, historySectionTitle, null)
                is Series -> SearchItem.SearchProgramItem(asset, index, historySectionTitle, null)
                is Page -> SearchItem.SearchPageItem(asset, index, null)
                else -> throw UnsupportedOperationException("Unsupported asset $asset")
              }
            }

          // History comes before popular searches, and each section gets its header only when it
          // has items. When both are empty the list is empty.
          val suggestionsItems = buildList {
            if (historyItems.isNotEmpty()) {
              add(SearchItem.SearchHistorySectionHeader(historySectionTitle))
              addAll(historyItems)
            }
            if (popularItems.isNotEmpty()) {
              add(SearchItem.SearchSectionHeader(suggestionsTitle))
              addAll(popularItems)
            }
          }
          binding!!.allResultsRecycler.let {
            val adapter = it.adapter as? SearchSimpleItemsAdapter
            adapter?.submitList(suggestionsItems)
          }
        }
        Unit
      }
    }
    12 -> {
      (owner as SearchTabAdapter).run {
        // The payload is the tapped tab position.
        val value = p1 as Int
        val oldPosition = selectedPosition
        // Tapping the tab that is already selected does nothing. Otherwise the new position is
        // stored before the rows are redrawn, and onTabClick is called last.
        if (value != oldPosition) {
          selectedPosition = value
          notifyDataSetChanged()
          onTabClick(value)
        }
      }
    }
    13 -> {
      (owner as ShowAllActivity).run {
        val state = p1 as ShowAllViewModel.UiState
        // The hero title is taken from the paginated panel only once the request has succeeded;
        // other states leave it unchanged.
        if (state.request is RequestState.Success) {
          binding.heroContent.titleText.text =
            ((state.request as RequestState.Success<*>).data as PaginatedPanel).title
        }
      }
    }
    14 -> {
      (owner as SportsFragment).run {
        val state = p1 as ToolbarViewModel.ToolbarState
        // A null event changes nothing, and a non-null event is the id of the checked tab.
        state.event?.let { tabId ->
          val fragment = when (tabId) {
            // The first tab shows the sport content page and the second shows the tableau; any
            // other id throws IllegalArgumentException.
            R.id.radio_one -> {
              ContentPageFragment.newInstance(
                "sport",
                PageType.REGULAR_PAGE.toString(),
                getString(R.string.main_menu__sport)
              )
            }
            R.id.radio_two -> {
              SportsTableauFragment()
            }
            else -> throw IllegalArgumentException("Unknown tab checked: $tabId")
          }
          val currentFragment = childFragmentManager.findFragmentById(R.id.fragment_container)
          // The fragment is replaced only when the chosen class differs from the one shown, so
          // picking the current tab again keeps that fragment and its state.
          if (fragment.javaClass != currentFragment?.javaClass) {
            childFragmentManager.beginTransaction()
              .replace(R.id.fragment_container, fragment, null)
              .commit()
          }
        }
        Unit
      }
    }
    15 -> {
      (owner as CategoryGridFragment).run {
        val request = p1 as RequestState<List<Page>>
        when (request) {
          is RequestState.Loading -> {
              // The spinner is shown for Loading and hidden for both Success and Failure.
              binding?.loadingContainer?.spinnerLayout?.setVisible(true)
          }
          is RequestState.Success -> {
              binding?.loadingContainer?.spinnerLayout?.setVisible(false)
            val items = request.data
            binding?.pagesGrid?.let {
              val onPageClick = CategoryPageClickListener(this)
              // Each Success builds a new adapter from the returned pages, with the fragment as
              // click target.
              val adapter = PageGridAdapter(items, onPageClick)
              it.adapter = adapter

              // Without a page to restore focus to, focus the grid right away; otherwise wait for its layout.
              if (discoverViewModel.requestId == null) {
                it.requestFocus()
              } else {
                it.addOnLayoutChangeListener(CategoryGridLayoutListener(this, it))
              }
            }
          }
          is RequestState.Failure -> {
              binding?.loadingContainer?.spinnerLayout?.setVisible(false)
            // The error dialog's retry fetches the pages again, which emits new request states
            // through this branch.
            ErrorDialog.show(requireContext(), { discoverViewModel.fetchPages() })
          }
        }
        Unit
      }
    }
    16 -> {
      (owner as CdpViewModel).run {
        // Clears the view model's error and ignores the payload.
        error = null
      }
    }
    17 -> {
      (owner as TV4HighlightListItem).run {
        // Only the item's long-click callback runs, and nothing happens when it is null.
        onLongClick?.invoke()
        Unit
      }
    }
    18 -> {
      (owner as TV4MultipleListView).run {
        val events = p1 as List<Nothing>
        // The payload list is passed to impressionCallback when one is set.
        impressionCallback?.invoke(events)
        Unit
      }
    }
    19 -> {
      (owner as TV4ProgramListItem).run {
        onLongClick?.invoke()
        Unit
      }
    }
    20 -> {
      (owner as TV4SportEventListItem).run {
        // Only the focus callback runs, and nothing happens when it is null.
        onFocus?.invoke()
        Unit
      }
    }
    21 -> {
      (owner as ActivationBaseFragment).run {
        val req = p1 as RequestState<User>
        // Loading needs no action here, since the retry path sets it itself before asking again.
        when (req) {
          is RequestState.Loading -> {
          }
          is RequestState.Success -> {
            trackingManager.trackAccountEvent(
              AccountEvent.LoginSuccessEvent(
                method = when (getActivationType()) {
                  ActivationType.QR_CODE -> AccountEvent.LoginMethod.QR
                  ActivationType.ACTIVATION_CODE -> AccountEvent.LoginMethod.ACTIVATION_CODE
                },
              ),
            )
            // On success the username and the session access token go back as a fragment result
            // under the activation result key, so whoever listens for that key handles the login.
            setFragmentResult(
              "REQUEST_KEY_ACTIVATION_RESULT",
              bundleOf(
                "BUNDLE_KEY_ACTIVATION_RESULT" to
                  ActivationBaseFragment.Companion.ActivationResult.ActivationSuccess(
                    userName = req.data.username,
                    token = req.data.session.accessToken,
                  ),
              ),
            )
          }
          is RequestState.Failure -> {
            trackingManager.trackAccountEvent(
              AccountEvent.LoginFailureEvent(
                method = when (getActivationType()) {
                  ActivationType.QR_CODE -> AccountEvent.LoginMethod.QR
                  ActivationType.ACTIVATION_CODE -> AccountEvent.LoginMethod.ACTIVATION_CODE
                },
                message = req.message,
              ),
            )
            // Failure is tracked with the request message, and the dialog's retry asks for a fresh
            // activation.
            ErrorDialog.show(requireContext(), { sendRetryEvent() })
          }
        }
        Unit
      }
    }
    22 -> {
      (owner as ActivationCodeFragment).run {
        val resourceState = p1 as ResourceState<InitActivationResult>
        when (resourceState) {
          is ResourceState.Loading -> showActivationCode("----", "", true)
          is ResourceState.Error -> {
            // On error the placeholder stays, loading is off, and the dialog offers a retry.
            showActivationCode("----", "", false)
            ErrorDialog.show(requireContext(), { ActivationFragmentAction(this, 0).invoke() })
          }
          is ResourceState.Ready -> with(resourceState) {
            // When ready, the real user code and verification URL are shown.
            showActivationCode(content.userCode, content.verificationUrl, false)
          }
        }
        Unit
      }
    }
    23 -> {
      (owner as ActivationQrCodeFragment).run {
        val qrCodeState = p1 as ResourceState<Bitmap?>
        Timber.d("QR Code generator result: %s", qrCodeState)
        // The progress bar is visible only while the QR code is loading.
        binding!!.qrCodeProgressBar.setVisible(qrCodeState is ResourceState.Loading)
        when (qrCodeState) {
          is ResourceState.Loading -> {
            // The old bitmap is cleared while loading and on error, so an earlier code is never
            // shown as current.
            binding!!.qrCode.setImageBitmap(null)
          }
          is ResourceState.Ready -> {
            binding!!.qrCode.setImageBitmap(qrCodeState.content)
            // The ready bitmap is faded in after it is set.
            AnimationUtils.fadeIn(binding!!.qrCode)
          }
          is ResourceState.Error -> {
            binding!!.qrCode.setImageBitmap(null)
            ErrorDialog.show(requireContext(), { ActivationFragmentAction(this, 1).invoke() })
          }
        }
        Unit
      }
    }
    24 -> {
      (owner as LoginLandingFragment).run {
        val itemResult = p1 as RequestState<String?>
        Timber.d("Landing page trailer request: $itemResult")
        // The trailer plays only for a successful request with a non-null URL; other states are
        // only logged.
        if (itemResult is RequestState.Success) {
          itemResult.data?.let {
            trailerPlayer.play(it, true)
          }
        }
      }
    }
    25 -> {
      (owner as HubMenuAdapter).run {
        val item = p1 as MenuItem
        // The index of the old selection is read before selectedItem changes, so both the old and
        // the new rows can be redrawn.
        val previousIndex = items.indexOf(selectedItem)
        when (item.type) {
          // Only browsable and page items become the selection. Other types leave the highlight
          // unchanged but still reach the click listener.
          MenuItemType.BROWSABLE, MenuItemType.PAGE -> {
            selectedItem = item
            notifyItemChanged(items.indexOf(item))
            notifyItemChanged(previousIndex)
          }
          else -> {
          }
        }
        clickListener.onMenuItemClicked(item)
        Unit
      }
    }
    26 -> (owner as TvMessageBannerFragment).renderMessage(p1 as ServiceMessage)
    27 -> {
      (owner as BaseTvHubActivity).run {
        // A null modal message does nothing.
        val modalMessage = p1 as ModalMessage?
        if (modalMessage != null) {
          ModalMessageActivity::class.java.let { clazz ->
            val isStartup = modalMessage.isBlocking
            // Non-blocking messages are reported as shown before the modal opens. Blocking ones
            // are not reported here and are passed on as blocking.
            if (!isStartup) {
              viewModel.messageShown(modalMessage)
            }
            val intent = Intent(this, clazz)
            val extras = ModalMessageParams(
              message = modalMessage.message,
              url = modalMessage.url,
              isBlocking = isStartup
            )
            intent.putExtra("se.tv4.tv4play.EXTRA_MODAL_MESSAGE", extras)
            // FLAG_ACTIVITY_SINGLE_TOP reuses the modal activity if it is already on top instead
            // of stacking a second copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            startActivity(intent)
          }
        }
      }
    }
    // Hands the user to AccountInfoFragment's header update.
    28 -> AccountInfoFragment.updateHeader(owner as AccountInfoFragment, p1 as User)
    else -> {
      (owner as TVPlayerConfigurationProvider).run {
        val settings = p1 as PlayerSettings
        // Returns the settings unchanged.
        settings
      }
    }
        }
    }
}

// Asks for a new activation code, as the activation screens' own retry does.
private fun ActivationBaseFragment.sendRetryEvent() {
    // Loading is set first so observers see it before initActivation produces a new result.
    viewModel.activationState.value = RequestState.Loading()
    viewModel.initActivation()
}
