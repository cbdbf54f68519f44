package se.tv4.tv4play.ui.mobile.myaccount

import android.text.format.DateUtils
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import fi.welnevik.R
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowSystem
import org.robolectric.shadows.ShadowToast
import se.tv4.tv4play.domain.model.notification.NotificationCenterCardType
import se.tv4.tv4play.domain.model.notification.NotificationCenterMessage
import se.tv4.tv4play.services.notification.AirshipInboxService
import se.tv4.tv4play.ui.mobile.PhoneScreens
import se.tv4.tv4play.ui.mobile.PhoneScreens.idleUntil
import se.tv4.tv4play.ui.mobile.PhoneScreens.texts
import se.tv4.tv4play.ui.mobile.StandInServersTest
import se.tv4.tv4play.ui.mobile.engineering.EngineeringSettingsActivity
import se.tv4.tv4play.ui.mobile.myaccount.mylist.MyListAdapter
import se.tv4.tv4play.ui.mobile.myaccount.mylist.MyListFragment
import se.tv4.tv4play.ui.mobile.myaccount.notifications.NotificationCenterFragment
import se.tv4.tv4play.ui.mobile.myaccount.notifications.NotificationCenterMessagesAdapter
import se.tv4.tv4play.ui.mobile.myaccount.settings.AccountSettingsActivity
import se.tv4.tv4play.ui.mobile.myaccount.settings.NotificationSettingsActivity
import se.tv4.tv4play.ui.mobile.myaccount.settings.SettingsMenuFragment
import se.tv4.tv4play.ui.mobile.myaccount.support.SupportFragment
import se.tv4.tv4play.ui.mobile.web.WebViewActivity
import stand.rest.StandIns

/**
 * The phone's My account screen for a signed-in user (account, user and gateway stand-ins, the app's graph): it
 * shows the active profile over its tabs (My list, notifications with the inbox's message, marked read once the tab
 * is left, support), and its menu opens the settings sheet (leading to the labelled notification switches, and to
 * account settings with the user's package and help) and the engineering settings, where a typed movie id is added
 * to My list.
 */
@RunWith(RobolectricTestRunner::class)
class MyAccountMenuFragmentTest : StandInServersTest() {
    companion object {
        private val INBOX = "http://127.0.0.1:${StandIns.INBOX}/messages"
    }

    /**
     * Each caller passes its own address, so each test registers and signs in a separate account;
     * the fragment is committed synchronously into the content view before the wait.
     */
    private fun open(user: String): MyAccountMenuFragment {
        PhoneScreens.startup()
        PhoneScreens.register(user)
        PhoneScreens.signIn(user)
        val activity = PhoneScreens.host()
        val fragment = MyAccountMenuFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        // The wait needs the profile name both shown and non-empty; on timeout it reports the
        // texts the fragment showed.
        idleUntil("the active profile", onTimeout = { "screen shows ${fragment.view?.let { texts(it) }}" }) {
            fragment.view?.findViewById<TextView>(R.id.text_profile_name)?.let { it.isShown && it.text.isNotEmpty() } == true
        }
        return fragment
    }

    /**
     * The tab content is whatever fragment sits in fragment_container of the child fragment
     * manager, so tests check its type to know which tab is shown.
     */
    private fun MyAccountMenuFragment.tab(): Any? = childFragmentManager.findFragmentById(R.id.fragment_container)

    /** Opens the settings sheet from the menu and waits until its button [shownId] shows; returns the sheet's view. */
    private fun MyAccountMenuFragment.settingsSheet(shownId: Int): View {
        // The menu item is fed to onOptionsItemSelected directly as a RoboMenuItem, with no
        // inflated menu.
        onOptionsItemSelected(RoboMenuItem(R.id.menu_item_settings))
        // Waiting for one named button, not only for the sheet, makes sure the view the caller
        // clicks next is already shown.
        idleUntil("the settings sheet") {
            (childFragmentManager.findFragmentByTag("SettingsMenuFragment") as? SettingsMenuFragment)?.view
                ?.findViewById<View>(shownId)?.isShown == true
        }
        return childFragmentManager.findFragmentByTag("SettingsMenuFragment")!!.requireView()
    }

    @Test
    fun showsTheProfileAndItsTabs() {
        // The message is posted before open, so it is already on the server when the app starts
        // its inbox service.
        OkHttpClient().newCall(Request.Builder().url(INBOX)
            .post("""{"title":"New episodes","extra":{"body":"Season 2 is here"}}""".toRequestBody("application/json".toMediaType())).build())
            .execute().close()
        val fragment = open("account@example.com")
        // The profile the account stand-in gives a new account.
        assertEquals("Main", fragment.requireView().findViewById<TextView>(R.id.text_profile_name).text.toString())
        idleUntil("My list") { fragment.tab() is MyListFragment }
        // The inbox is fetched once, when the app's inbox service starts.
        val inbox = GlobalContext.get().get<AirshipInboxService>().airshipInbox
        // The local inbox count confirms the fetch arrived before the notifications tab that lists
        // it is opened.
        idleUntil("the inbox fetch") { inbox.count > 0 }

        // The notifications tab lists the posted message; leaving it for the support tab marks the message read.
        fragment.requireView().findViewById<RadioButton>(R.id.radio_notification_center).performClick()
        idleUntil("the message", onTimeout = { "screen shows ${texts(fragment.requireView())}" }) {
            fragment.tab() is NotificationCenterFragment && fragment.view?.let { texts(it).containsAll(listOf("New episodes", "Season 2 is here")) } == true
        }

        fragment.requireView().findViewById<RadioButton>(R.id.radio_support).performClick()
        idleUntil("the support tab") { (fragment.tab() as? SupportFragment)?.view?.let { texts(it).isNotEmpty() } == true }
        idleUntil("the read mark") {
            // Polls the server's message list until it reports "unread":false, so the read mark
            // has reached the server and not only the local inbox checked below.
            OkHttpClient().newCall(Request.Builder().url(INBOX).build()).execute().use { it.body!!.string() }.contains("\"unread\":false")
        }
        assertTrue(inbox.getMessages(null).all { it.isRead })
    }

    @Test
    fun settingsOpenNotificationSettings() {
        val fragment = open("settings@example.com")
        fragment.settingsSheet(R.id.button_sign_out).findViewById<View>(R.id.button_notification_settings).performClick()
        // The intent is read right after the click, without idling, so the click must record the
        // start at once; an empty queue leaves started null and the !! below throws.
        val started = shadowOf(fragment.requireActivity()).nextStartedActivity
        assertEquals(NotificationSettingsActivity::class.java.name, started.component!!.className)
        val settings = Robolectric.buildActivity(NotificationSettingsActivity::class.java, started).setup().get()
        idleUntil("the notification switches", onTimeout = { "screen shows ${texts(settings.window.decorView)}" }) {
            texts(settings.window.decorView).containsAll(listOf("News", "Notifications for followed programs"))
        }
    }

    @Test
    fun logOutAllSheetIsRecreated() {
        val fragment = open("logoutall@example.com")
        fragment.settingsSheet(R.id.button_sign_out_all).findViewById<View>(R.id.button_sign_out_all).performClick()
        idleUntil("the log-out-all sheet") { fragment.childFragmentManager.findFragmentByTag("LogOutAllMessageFragment") != null }
        // A rotation or process restore recreates the showing sheet by its class name.
        val factory = fragment.childFragmentManager.fragmentFactory
        // Instead of rotating, the test asks the child manager's fragment factory to build the
        // sheet from its class name, and the result must be a LogOutAllMessageFragment.
        assertTrue(factory.instantiate(fragment.requireContext().classLoader, LogOutAllMessageFragment::class.java.name) is LogOutAllMessageFragment)
    }

    @Test
    fun accountSettingsShowThePackageAndOpenHelp() {
        val fragment = open("package@example.com")
        fragment.settingsSheet(R.id.button_account).findViewById<View>(R.id.button_account).performClick()
        val started = shadowOf(fragment.requireActivity()).nextStartedActivity
        assertEquals(AccountSettingsActivity::class.java.name, started.component!!.className)
        val settings = Robolectric.buildActivity(AccountSettingsActivity::class.java, started).setup().get()
        // The package the gateway stand-in gives a new account.
        idleUntil("the package", onTimeout = { "screen shows ${texts(settings.window.decorView)}" }) { "Basic" in texts(settings.window.decorView) }

        // findText returns the view that holds the label; clicking it must start WebViewActivity,
        // read from the settings activity's own shadow.
        PhoneScreens.findText(settings.window.decorView, "FAQ and support")!!.performClick()
        assertEquals(WebViewActivity::class.java.name, shadowOf(settings).nextStartedActivity.component!!.className)
    }

    @Test
    fun engineeringSettingsAddTheTypedMovieToMyList() {
        val fragment = open("engineer@example.com")
        fragment.onOptionsItemSelected(RoboMenuItem(R.id.menu_item_engineering_settings))
        val started = shadowOf(fragment.requireActivity()).nextStartedActivity
        assertEquals(EngineeringSettingsActivity::class.java.name, started.component!!.className)
        val engineering = Robolectric.buildActivity(EngineeringSettingsActivity::class.java, started).setup().get()
        idleUntil("the engineering settings") { texts(engineering.window.decorView).size > 1 }
        (engineering.findViewById<View>(R.id.video_asset_input_field) as EditText).setText("movie-harbour")
        engineering.findViewById<View>(R.id.add_to_my_list_movie).performClick()
        // The toast that names the typed id is the awaited sign that the add call has answered.
        idleUntil("the gateway's answer") { ShadowToast.getTextOfLatestToast() == "Added movie-harbour to My list" }

        // A new MyListFragment loads the list afresh, and its adapter's row 1 must be a
        // ProgramItem with the movie's title.
        val myList = MyListFragment()
        PhoneScreens.host().supportFragmentManager.beginTransaction().add(android.R.id.content, myList).commitNow()
        // Row 0 is the tab row; the movie's card follows it.
        idleUntil("the movie in My list") {
            ((myList.requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter as MyListAdapter).currentList
                .getOrNull(1) as? MyListAdapter.MyListItem.ProgramItem)?.programAsset?.title == "The Quiet Harbour"
        }
    }

    @Test
    fun aMessageSentYesterdayIsDatedYesterday() {
        val adapter = NotificationCenterMessagesAdapter(GlobalContext.get().get())
        // The sent time is one day before Robolectric's shadow clock, so the adapter's date
        // formatting labels it "Yesterday"; the other arguments are left null or fixed.
        adapter.submitList(listOf(NotificationCenterMessage("m-1", null, "New episodes", null, null, null, null, true, null,
            ShadowSystem.currentTimeMillis() - DateUtils.DAY_IN_MILLIS, NotificationCenterCardType.DEFAULT, null)))
        // The holder is created with a FrameLayout parent in the host activity's context and view
        // type 0, then bound at position 0 to fill sentDateView.
        val holder = adapter.onCreateViewHolder(FrameLayout(PhoneScreens.host()), 0)
        adapter.onBindViewHolder(holder, 0)
        assertEquals("Yesterday", holder.sentDateView.text.toString())
    }
}
