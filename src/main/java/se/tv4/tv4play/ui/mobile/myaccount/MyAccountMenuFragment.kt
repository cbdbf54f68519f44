package se.tv4.tv4play.ui.mobile.myaccount

import android.content.Context
import android.content.Intent
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.activity.result.contract.ActivityResultContracts
import androidx.browser.customtabs.CustomTabsClient
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentContainerView
import androidx.viewbinding.ViewBindings

import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

import fi.welnevik.R

import app.ui.listeners.ActionClickListener
import se.tv4.tv4play.app.util.TV4BuildConfig
import se.tv4.tv4play.ui.common.util.device.isTablet
import se.tv4.tv4play.ui.common.widgets.view.hide
import se.tv4.tv4play.ui.common.widgets.view.setVisible
import se.tv4.tv4play.ui.mobile.engineering.EngineeringSettingsActivity
import se.tv4.tv4play.ui.mobile.myaccount.notifications.NotificationCenterViewModel
import se.tv4.tv4play.ui.mobile.myaccount.settings.SettingsMenuFragment
import se.tv4.tv4play.ui.mobile.toolbar.ToolbarViewModel
import se.tv4.tv4play.ui.mobile.util.isPortrait
import se.tv4.tv4play.ui.mobile.web.ChromeTabsLauncher
import se.tv4.tv4play.ui.mobile.web.ChromeTabsServiceConnection
import se.tv4.tv4playtab.databinding.CellProfileBinding
import se.tv4.tv4playtab.databinding.FragmentMyAccountMenuBinding
import se.tv4.tv4playtab.databinding.LayoutSpinnerTransparentBackgroundBinding

class MyAccountMenuFragment : Fragment() {
    internal var binding: FragmentMyAccountMenuBinding? = null

    private val tv4BuildConfig: TV4BuildConfig by inject<TV4BuildConfig>()
    internal val viewModel: MyAccountMenuViewModel by viewModel<MyAccountMenuViewModel>()
    internal val notificationCenterViewModel: NotificationCenterViewModel by sharedViewModel<NotificationCenterViewModel>()
    private val toolbarViewModel: ToolbarViewModel by sharedViewModel<ToolbarViewModel>()
    private val chromeTabsLauncher: ChromeTabsLauncher by inject<ChromeTabsLauncher>()
    private val lazyComponent: MyAccountMenuCallback by lazy { MyAccountMenuCallback(this, 0) }
    /**
     * Registration has to happen while the fragment is being created, so it is done at
     * construction. Results are ignored.
     */
    internal val resultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { }

    fun getViewModel(): MyAccountMenuViewModel = viewModel

    /**
     * A fragment of the same class as the one already in the container is never swapped in, so a
     * new instance with different state is dropped. An empty container always takes the fragment.
     */
    fun replaceFragment(fragment: Fragment) {
        val current = childFragmentManager.findFragmentById(R.id.fragment_container)
        if (fragment::class.java != current?.let { it::class.java }) {
            val transaction = childFragmentManager.beginTransaction()
            transaction.replace(R.id.fragment_container, fragment, null)
            transaction.commit()
        }
    }

    /**
     * Logged-out users never see the unread marker; logged-in users see it only for a count above
     * zero. This needs a live view, because binding is null after onDestroyView.
     */
    fun updateUnreadIcon(state: MyAccountMenuViewModel.MyAccountState, number: Int) {
        if (state.user.isNotEmpty()) {
            val iconUnread: View = binding!!.iconUnread
            iconUnread.setVisible(number > 0)
        } else {
            val iconUnread: View = binding!!.iconUnread
            iconUnread.hide()
        }
    }

    /**
     * Landscape on a phone also counts as the tablet layout.
     */
    fun isTabletLayout(): Boolean {
        return requireContext().isTablet() || !requireContext().isPortrait()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this, onCreateOptionsMenu and onOptionsItemSelected are never called for this
        // fragment.
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        val tv4BuildConfig: TV4BuildConfig = tv4BuildConfig
        inflater.inflate(R.menu.menu_my_account, menu)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Views are checked one by one in layout order, and the binding is built only if every
        // required view is present; otherwise the inflation fails below.
        val inflatedView: View = inflater.inflate(R.layout.fragment_my_account_menu, container, false)
        var id = R.id.content_container
        val layout: LinearLayout? = ViewBindings.findChildViewById<LinearLayout>(inflatedView, R.id.content_container)
        if (layout != null) {
            id = R.id.fragment_container
            if (ViewBindings.findChildViewById<FragmentContainerView>(inflatedView, R.id.fragment_container) != null) {
                id = R.id.icon_unread
                val iconUnread: View? = ViewBindings.findChildViewById<View>(inflatedView, R.id.icon_unread)
                if (iconUnread != null) {
                    id = R.id.layout_profile_avatar
                    val layoutProfileAvatar: View? = ViewBindings.findChildViewById<View>(inflatedView, R.id.layout_profile_avatar)
                    if (layoutProfileAvatar != null) {
                        val layoutProfileAvatarBinding = CellProfileBinding.bind(layoutProfileAvatar)
                        // The root of fragment_my_account_menu must be a ConstraintLayout, or this
                        // cast throws.
                        val root = inflatedView as ConstraintLayout
                        id = R.id.progress_bar
                        val progressBar: View? = ViewBindings.findChildViewById<View>(inflatedView, R.id.progress_bar)
                        if (progressBar != null) {
                            val progressBarBinding = LayoutSpinnerTransparentBackgroundBinding.bind(progressBar)
                            id = R.id.radio_content_group
                            val radioContentGroup: RadioGroup? = ViewBindings.findChildViewById<RadioGroup>(inflatedView, R.id.radio_content_group)
                            if (radioContentGroup != null) {
                                id = R.id.radio_my_list
                                if (ViewBindings.findChildViewById<RadioButton>(inflatedView, R.id.radio_my_list) != null) {
                                    id = R.id.radio_notification_center
                                    if (ViewBindings.findChildViewById<RadioButton>(inflatedView, R.id.radio_notification_center) != null) {
                                        id = R.id.radio_support
                                        if (ViewBindings.findChildViewById<RadioButton>(inflatedView, R.id.radio_support) != null) {
                                            id = R.id.text_profile_name
                                            val textProfileName: TextView? = ViewBindings.findChildViewById<TextView>(inflatedView, R.id.text_profile_name)
                                            if (textProfileName != null) {
                                                id = R.id.text_select_profile
                                                val textSelectProfile: TextView? = ViewBindings.findChildViewById<TextView>(inflatedView, R.id.text_select_profile)
                                                if (textSelectProfile != null) {
                                                    id = R.id.view_background_tint
                                                    val viewBackgroundTint: View? = ViewBindings.findChildViewById<View>(inflatedView, R.id.view_background_tint)
                                                    if (viewBackgroundTint != null) {
                                                        binding = FragmentMyAccountMenuBinding(root, layout, iconUnread, layoutProfileAvatarBinding, progressBarBinding, radioContentGroup, textProfileName, textSelectProfile, viewBackgroundTint)
                                                        return root
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // The id holds the last view looked up, so the exception names the first required view
        // that the layout lacks.
        throw NullPointerException("Missing required view with ID: " + inflatedView.resources.getResourceName(id))
    }

    /**
     * Dropping the binding keeps the destroyed view hierarchy from being held. The toolbar hidden
     * in onResume is shown again here.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
        toolbarViewModel.setToolbarVisible(true)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val itemId: Int = item.getItemId()
        // Returning false for other items lets the host or other fragments handle them.
        var handled = true
        if (itemId != R.id.menu_item_engineering_settings) {
            if (itemId != R.id.menu_item_settings) {
                handled = false
            } else {
                val settingsMenuFragment = SettingsMenuFragment()
                settingsMenuFragment.show(childFragmentManager, "SettingsMenuFragment")
            }
        } else {
            val context = requireContext()
            context.startActivity(Intent(context, EngineeringSettingsActivity::class.java))
        }
        return handled
    }

    override fun onResume() {
        super.onResume()
        // Restricted users never get the notification center tab. The check runs on every resume,
        // so a change of user is picked up.
        binding!!.radioContentGroup.findViewById<View>(R.id.radio_notification_center).setVisible(
            !viewModel.userStore.getUser().isActiveProfileChild
        )
        viewModel.fetchUserSettings()
        toolbarViewModel.setToolbarVisible(false)
    }

    override fun onStart() {
        super.onStart()
        val chromeTabsLauncher: ChromeTabsLauncher = this.chromeTabsLauncher
        val context: Context = requireContext()
        // Prefer the default custom tabs browser, else any browser that handles web links
        var packageName: String? = CustomTabsClient.getPackageName(context, null as List<String>?, false)
        if (packageName == null) {
            val list: List<ResolveInfo> = context.packageManager.queryIntentActivities(Intent("android.intent.action.VIEW", Uri.parse("http://www.example.com")), 0)
            val arrayList = ArrayList<String>(list.size)
            for (info in list) {
                arrayList.add(info.activityInfo.packageName)
            }
            // With true, the default handler is ignored and the first listed package that supports
            // custom tabs is used.
            packageName = CustomTabsClient.getPackageName(context, arrayList, true)
        }
        // The bind happens only when there is no connection yet, so repeated onStart calls never
        // bind twice. onStop releases it.
        if (packageName != null && chromeTabsLauncher.connection == null) {
            val chromeTabsServiceConnection = ChromeTabsServiceConnection(chromeTabsLauncher, context)
            CustomTabsClient.bindCustomTabsService(context, packageName, chromeTabsServiceConnection)
            chromeTabsLauncher.connection = chromeTabsServiceConnection
        }
    }

    override fun onStop() {
        super.onStop()
        val chromeTabsLauncher: ChromeTabsLauncher = this.chromeTabsLauncher
        val context: Context = requireContext()
        // Unbinding in onStop pairs with the bind in onStart. Clearing the field lets the next
        // onStart bind again.
        val chromeTabsServiceConnection = chromeTabsLauncher.connection
        if (chromeTabsServiceConnection != null) {
            context.unbindService(chromeTabsServiceConnection)
        }
        chromeTabsLauncher.connection = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        toolbarViewModel.setToolbarType(ToolbarViewModel.ToolbarType.TRANSPARENT)
        binding!!.viewBackgroundTint.setVisible(false)
        binding!!.radioContentGroup.setOnCheckedChangeListener(RadioCheckedListener(0, this))
        val actionClickListener = ActionClickListener(this, 20)
        binding!!.layoutProfileAvatar.root.setOnClickListener(actionClickListener)
        binding!!.textProfileName.setOnClickListener(actionClickListener)
        binding!!.textSelectProfile.setOnClickListener(actionClickListener)
        // The observers are tied to the view lifecycle, so they stop before binding is cleared.
        viewModel.state.liveData.observe(getViewLifecycleOwner(), MyAccountMenuStateObserver(this, 0))
        notificationCenterViewModel.unreadNotificationsCount.observe(getViewLifecycleOwner(), MyAccountMenuStateObserver(this, 1))
    }

    companion object
}
