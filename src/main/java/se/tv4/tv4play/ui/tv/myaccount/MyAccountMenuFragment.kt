/*
 * Builds the four-tab My account menu and shows the page for whichever tab becomes selected as a
 * child of this fragment. The pages report back through fragment results on the child manager.
 * Every listener ends by returning focus to the tab row, except an unsuccessful login, which opens
 * a fresh account info page instead. Which tab is selected comes from the base class's focusIndex.
 */
package se.tv4.tv4play.ui.tv.myaccount

import android.os.Bundle
import androidx.fragment.app.FragmentResultListener
import fi.welnevik.R
import se.tv4.tv4play.ui.tv.lists.multiple.model.TV4MultipleListItem
import se.tv4.tv4play.ui.tv.lists.tab.TV4TabsMode
import se.tv4.tv4play.ui.tv.lists.tab.model.TV4TabListItem
import se.tv4.tv4play.ui.tv.myaccount.about.AboutFragment
import se.tv4.tv4play.ui.tv.myaccount.account.AccountInfoFragment
import se.tv4.tv4play.ui.tv.myaccount.faq.FaqFragment
import se.tv4.tv4play.ui.tv.myaccount.terms.TermsFragment
import se.tv4.tv4play.ui.tv.options.BaseOptionFragment
import se.tv4.tv4play.ui.tv.tabs.BaseTabsFragment

class MyAccountMenuFragment : BaseTabsFragment() {
    companion object {
        /**
         * A focusIndex of -1 also selects this first tab, so the account tab is selected when no
         * other index applies.
         */
        private const val DEFAULT_INDEX = 0
    }

    /**
     * Each name doubles as the tab's sectionId and as the tag of its page fragment, so renaming a
     * constant changes both.
     */
    private enum class MyAccountTabs {
        ACCOUNT_MY_ACCOUNT,
        ACCOUNT_FAQ,
        ACCOUNT_TERMS,
        ABOUT_APP,
    }

    /**
     * Reads ARG_LOGIN_SUCCESSFUL, which defaults to false when absent, so a result without the
     * flag also opens a new account info page.
     */
    private val optionsResultListener =
        FragmentResultListener { _, bundle ->
            val loginSuccessful = bundle.getBoolean(BaseOptionFragment.ARG_LOGIN_SUCCESSFUL)

            if (!loginSuccessful) {
                AccountInfoFragment.startNew(
                    childFragmentManager,
                )
            } else {
                expandMenu()
            }
        }

    /**
     * The account info, terms and FAQ pages only signal completion; their result bundles are
     * ignored.
     */
    private val accountInfoListener =
        FragmentResultListener { _, _ ->
            expandMenu()
        }

    private val termsListener =
        FragmentResultListener { _, _ ->
            expandMenu()
        }

    private val faqListener =
        FragmentResultListener { _, _ ->
            expandMenu()
        }

    override val title: String get() {
        return getString(R.string.main_menu__my_account)
    }

    /**
     * Built anew on each read, so selection reflects the current focusIndex. With focusIndex 2
     * only the terms tab is selected, and with 0 or -1 only the account tab is.
     */
    override val tabsListItem: TV4MultipleListItem.TV4MultipleListTabsListItem get() {
        return TV4MultipleListItem.TV4MultipleListTabsListItem(
            items =
                listOfNotNull(
                    TV4TabListItem(
                        isSelected = focusIndex == DEFAULT_INDEX || focusIndex == -1,
                        sectionId = MyAccountTabs.ACCOUNT_MY_ACCOUNT.name,
                        icon = null,
                        text = getString(R.string.settings__account_title),
                    ),
                    TV4TabListItem(
                        isSelected = focusIndex == 1,
                        sectionId = MyAccountTabs.ACCOUNT_FAQ.name,
                        icon = null,
                        text = getString(R.string.settings__support__faq_and_support),
                    ),
                    TV4TabListItem(
                        isSelected = focusIndex == 2,
                        sectionId = MyAccountTabs.ACCOUNT_TERMS.name,
                        icon = null,
                        text = getString(R.string.settings__terms_and_personal_data),
                    ),
                    TV4TabListItem(
                        isSelected = focusIndex == 3,
                        sectionId = MyAccountTabs.ABOUT_APP.name,
                        icon = null,
                        text =
                            getString(R.string.general__about_title) +
                                " " + getString(R.string.app__brand_name),
                    ),
                ),
            tabsMode = TV4TabsMode.SELECTION_ON_FOCUS,
        )
    }

    /**
     * Registered in onCreate and tied to this fragment's lifecycle, so results posted by child
     * pages are delivered once this fragment is started.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        childFragmentManager.setFragmentResultListener(
            "REQUEST_KEY_BASE_OPTION_FRAGMENT_RESULT",
            this,
            optionsResultListener,
        )
        childFragmentManager.setFragmentResultListener(
            "REQUEST_KEY_MY_ACCOUNT_INFO_FRAGMENT",
            this,
            accountInfoListener,
        )
        childFragmentManager.setFragmentResultListener(
            "REQUEST_KEY_TERMS_FRAGMENT",
            this,
            termsListener,
        )
        childFragmentManager.setFragmentResultListener(
            "REQUEST_KEY_FAQ_FRAGMENT",
            this,
            faqListener,
        )
    }

    /**
     * Maps the tab's sectionId to its page and passes the id on as the fragment tag.
     */
    override fun onTabSelected(selectedTab: TV4TabListItem) {
        when (selectedTab.sectionId) {
            MyAccountTabs.ACCOUNT_MY_ACCOUNT.name -> {
                childFragmentManager.addFragmentIfAbsent(
                    fragment = AccountInfoFragment(),
                    tag = selectedTab.sectionId,
                )
            }

            MyAccountTabs.ACCOUNT_FAQ.name -> {
                childFragmentManager.addFragmentIfAbsent(
                    fragment = FaqFragment(),
                    tag = selectedTab.sectionId,
                )
            }

            MyAccountTabs.ACCOUNT_TERMS.name -> {
                childFragmentManager.addFragmentIfAbsent(
                    fragment = TermsFragment(),
                    tag = selectedTab.sectionId,
                )
            }

            MyAccountTabs.ABOUT_APP.name -> {
                childFragmentManager.addFragmentIfAbsent(
                    fragment = AboutFragment(),
                    tag = selectedTab.sectionId,
                )
            }

            else -> {
                // Throws IllegalStateException for any sectionId outside MyAccountTabs, such as a
                // tab added to the list without a branch here.
                error("Unknown option: $selectedTab")
            }
        }
    }

    /**
     * Hands focus back to the tabs row once a page is done.
     */
    private fun expandMenu() {
        requestFocus()
    }

    override fun prepareFocusLeave() {
        // Do nothing
    }
}
