/*
 * Holds the TV hub's shared UI state as LiveData: the focused content row, focus-search requests,
 * the selected page or menu item, and the active user profile. Screens write through the setter
 * methods and observe the exposed streams. Each stream keeps only its latest value, so a new event
 * replaces one that has not been read. checkCurrentProfile compares the server's active profile
 * with the stored session's profile id, then either publishes the profile or raises
 * needsProfileSelection.
 */
package se.tv4.tv4play.ui.tv.navigation

import android.view.View
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import se.tv4.tv4play.api.clientgateway.UserApi
import se.tv4.tv4play.api.storage.UserStore
import se.tv4.tv4play.domain.model.account.UserProfile
import se.tv4.tv4play.domain.model.content.page.PageType
import se.tv4.tv4play.domain.model.menu.MenuItem
import se.tv4.tv4play.services.account.LogoutAction
import se.tv4.tv4play.ui.common.util.livedata.MutableLiveState
import se.tv4.tv4play.ui.tv.lists.multiple.model.TV4MultipleListItem

class TvHubViewModel(
    private val userApi: UserApi,
    internal val userStore: UserStore,
    private val logoutAction: LogoutAction,
) : ViewModel() {

    /**
     * Names the screen part a focus search starts from, plus its direction. Two events with the
     * same source and direction compare equal.
     */
    class FocusSearchEvent(val source: String, val direction: FocusSearchDirection) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is FocusSearchEvent) return false

            if (source != other.source) return false
            if (direction != other.direction) return false

            return true
        }

        override fun hashCode(): Int {
            var result = source.hashCode()
            result = 31 * result + direction.hashCode()
            return result
        }

        override fun toString(): String {
            return "FocusSearchEvent(source=$source, direction=$direction)"
        }
    }

    /**
     * The view of the hub's content fragment that focus goes back to when it leaves a screen's
     * list upwards; null when none is kept, so the default focus search applies.
     */
    var focusedFragmentView: View? = null

    private val mutableFocusedPanel = MutableLiveData<TV4MultipleListItem?>(null)

    /** The content row that last took focus; null until one has. */
    val focusedPanel: LiveData<TV4MultipleListItem?> = mutableFocusedPanel

    /**
     * Uses setValue, so it must run on the main thread. Observers are notified on every call, even
     * when the same panel is passed again.
     */
    fun panelFocused(panel: TV4MultipleListItem) {
        mutableFocusedPanel.value = panel
    }

    /**
     * Has no initial value, so observers hear nothing until the first postFocusSearch.
     */
    private val mutableFocusSearch = MutableLiveData<FocusSearchEvent>()
    val focusSearch = mutableFocusSearch

    /**
     * Sets the value at once via setValue, so it needs the main thread. If observers are inactive,
     * only the newest event reaches them when they resume.
     */
    fun postFocusSearch(event: FocusSearchEvent) {
        mutableFocusSearch.setValue(event)
    }

    /**
     * Moves focus down into the content, as a down press from the message banner does.
     */
    fun focusRow() {
        postFocusSearch(FocusSearchEvent("MESSAGE_BANNER_FRAGMENT", FocusSearchDirection.DOWN))
    }

    /**
     * The kinds of page change the hub can be asked for. Each compares by its fields, so equal
     * requests are equal.
     */
    sealed class PageEvent {
        /**
         * pageType falls back to a regular page when only an id is given.
         */
        class SelectPageEvent(val pageId: String, val pageType: PageType = PageType.REGULAR_PAGE) :
            PageEvent() {
            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (other !is SelectPageEvent) return false

                if (pageId != other.pageId) return false
                if (pageType != other.pageType) return false

                return true
            }

            override fun hashCode(): Int {
                var result = pageId.hashCode()
                result = 31 * result + pageType.hashCode()
                return result
            }

            override fun toString(): String {
                return "SelectPageEvent(pageId=$pageId, pageType=$pageType)"
            }
        }

        class SelectMenuPageEvent(val menuItem: MenuItem) : PageEvent() {
            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (other !is SelectMenuPageEvent) return false

                if (menuItem != other.menuItem) return false

                return true
            }

            override fun hashCode(): Int {
                return menuItem.hashCode()
            }

            override fun toString(): String {
                return "SelectMenuPageEvent(menuItem=$menuItem)"
            }
        }

        class ShowPageOnSameMenu(
            val showPageOption: ShowPageOption,
        ) : PageEvent() {
            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (other !is ShowPageOnSameMenu) return false

                if (showPageOption != other.showPageOption) return false

                return true
            }

            override fun hashCode(): Int {
                return showPageOption.hashCode()
            }

            override fun toString(): String {
                return "ShowPageOnSameMenu(showPageOption=$showPageOption)"
            }
        }
    }

    /**
     * Starts as null, so a new observer first receives null. Each setter below replaces whatever
     * event is pending.
     */
    private val mutablePageSelection = MutableLiveData<PageEvent?>(null)
    val pageSelection: LiveData<PageEvent?> = mutablePageSelection

    fun selectPage(page: PageEvent.SelectPageEvent) {
        mutablePageSelection.value = page
    }

    fun selectMenuItem(menuItem: MenuItem) {
        mutablePageSelection.value = PageEvent.SelectMenuPageEvent(menuItem)
    }

    fun showPageOnSameMenu(showPageOption: ShowPageOption) {
        mutablePageSelection.value = PageEvent.ShowPageOnSameMenu(showPageOption)
    }

    /**
     * Internal, so other code in the module may set it too. checkCurrentProfile writes it only
     * when the server and session profiles match.
     */
    internal val mutableProfile = MutableLiveData<UserProfile?>(null)
    val profile: LiveData<UserProfile?> = mutableProfile

    /**
     * Starts false and is only ever set to true in this class.
     */
    private val mutableNeedsProfileSelection = MutableLiveState(false)
    val needsProfileSelection = mutableNeedsProfileSelection.liveData

    /**
     * Fetches profile settings in viewModelScope, and any exception from the fetch ends the check
     * with no state change. A missing stored id, no active profile, or differing ids (stored "a",
     * server "b") set needsProfileSelection to true. Matching ids publish the server profile
     * instead.
     */
    fun checkCurrentProfile() {
        viewModelScope.launch {
            val responseProfile = try {
                userApi.fetchProfileSettings().active
            } catch (e: Exception) {
                return@launch
            }
            val currentProfileId = userStore.getUser().session.profileId

            if (currentProfileId == null || responseProfile == null || responseProfile.id != currentProfileId) {
                mutableNeedsProfileSelection.value = true
            } else {
                mutableProfile.value = responseProfile
            }
        }
    }

    enum class ShowPageOption { MY_ACCOUNT, MY_LIST }

    /**
     * Runs in viewModelScope, so the logout is cancelled if the view model is cleared first. "/"
     * is passed to LogoutAction unchanged.
     */
    fun logout() {
        viewModelScope.launch {
            logoutAction.logout("/")
        }
    }
}
