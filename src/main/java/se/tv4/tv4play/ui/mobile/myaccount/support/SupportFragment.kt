/*
 * Shows the account help page as a vertical list of section titles, link buttons and an about row,
 * built once per view. onCreateView inflates the binding, onViewCreated wires the adapter and
 * spacing decorator to the list and submits the items, and onDestroyView drops both references.
 * Each button carries a SupportSettingAction holding this fragment and one of the companion ids.
 * That action reads urlConfig and trackingManager from the fragment, which is why those two fields
 * are not private. A page view is tracked on every resume.
 */
package se.tv4.tv4play.ui.mobile.myaccount.support

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import fi.welnevik.R
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import se.tv4.tv4play.api.remoteconfig.RemoteConfigCache
import se.tv4.tv4play.app.util.TV4BuildConfig
import se.tv4.tv4play.services.tracking.TrackingManager
import se.tv4.tv4play.services.tracking.events.PageEvent
import se.tv4.tv4play.ui.mobile.myaccount.support.SupportAdapter.SupportSettingItem
import se.tv4.tv4playtab.databinding.FragmentSupportBinding
import se.tv4.tv4play.domain.model.config.UrlConfig

class SupportFragment : Fragment() {
    /**
     * Read by SupportSettingAction when a button opens a web page, so it stays visible outside the
     * class.
     */
    val urlConfig: UrlConfig by inject()
    val trackingManager: TrackingManager by inject()
    private val buildConfig: TV4BuildConfig by inject()
    private val remoteConfigCache: RemoteConfigCache by inject()

    /**
     * Binding and adapter exist only between onCreateView and onDestroyView. Both are nulled there
     * so the fragment, which can outlive its view, keeps no stale views.
     */
    private var binding: FragmentSupportBinding? = null
    private var adapter: SupportAdapter? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentSupportBinding.inflate(inflater, container, false)
        // binding was assigned on the line above, so the assertion cannot fail here.
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
        adapter = null
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so coming back from a web page or the consent screen logs the page
        // view again.
        trackingManager.trackPageEvent(PageEvent.PageViewEvent("/my-account/help"))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        adapter = SupportAdapter(buildConfig, remoteConfigCache)
        binding?.recyclerView?.apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = this@SupportFragment.adapter
            // Adds top spacing above button and about rows but not above titles.
            addItemDecoration(SupportGridSpacingDecorator())
        }

        // Tied to the view lifecycle, so the block is cancelled when the view is destroyed. The
        // adapter is copied to a local, and the block exits if it is already null.
        viewLifecycleOwner.lifecycleScope.launch {
            val supportAdapter = adapter ?: return@launch
            val context = requireContext()

            // listOfNotNull drops the null entry, so eight items are submitted in display order:
            // two titles, five buttons and one about row.
            supportAdapter.submitList(
                listOfNotNull(
                    // FAQ & Support
                    SupportSettingItem.SupportSettingTitleItem(
                        getString(R.string.settings__support__faq_and_support)
                    ),
                    SupportSettingItem.SupportSettingButtonItem(
                        label = context.getString(R.string.my_account__support_tab),
                        icon = R.drawable.ic_arrow_up_right,
                        action = SupportSettingAction(this@SupportFragment, SETTING_ID_FAQ)
                    ),
                    null,

                    // PRIVACY & SECURITY
                    SupportSettingItem.SupportSettingTitleItem(
                        getString(R.string.settings__privacy_and_security__heading)
                    ),
                    SupportSettingItem.SupportSettingButtonItem(
                        label = context.getString(R.string.settings__privacy_and_security__user_terms_of_condition),
                        icon = R.drawable.ic_arrow_up_right,
                        action = SupportSettingAction(this@SupportFragment, SETTING_ID_USER_TERMS)
                    ),
                    SupportSettingItem.SupportSettingButtonItem(
                        label = context.getString(R.string.settings__privacy_and_security__personal_data_policy),
                        icon = R.drawable.ic_arrow_up_right,
                        action = SupportSettingAction(this@SupportFragment, SETTING_ID_PERSONAL_DATA_POLICY)
                    ),
                    SupportSettingItem.SupportSettingButtonItem(
                        label = context.getString(R.string.my_account__user_data_title),
                        icon = R.drawable.ic_arrow_up_right,
                        action = SupportSettingAction(this@SupportFragment, SETTING_ID_USER_DATA)
                    ),
                    SupportSettingItem.SupportSettingButtonItem(
                        label = context.getString(R.string.settings__private_and_security__data_protection_and_consent),
                        icon = R.drawable.ic_chevron_right,
                        action = SupportSettingAction(this@SupportFragment, SETTING_ID_DATA_AND_CONSENT)
                    ),
                    SupportSettingItem.SupportSettingAboutItem(
                        action = SupportSettingAction(this@SupportFragment, SETTING_ID_ABOUT)
                    )
                )
            )
        }
    }

    /**
     * These ids are matched in SupportSettingAction.invoke. SETTING_ID_ABOUT has no branch of its
     * own and reaches the else branch, which opens the licences screen.
     */
    companion object {
        const val SETTING_ID_FAQ = 0
        const val SETTING_ID_USER_TERMS = 2
        const val SETTING_ID_PERSONAL_DATA_POLICY = 3
        const val SETTING_ID_USER_DATA = 4
        const val SETTING_ID_DATA_AND_CONSENT = 5
        const val SETTING_ID_ABOUT = 6
    }
}
