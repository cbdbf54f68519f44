package se.tv4.tv4play.ui.mobile.page

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.view.View
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import fi.welnevik.R
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import se.tv4.tv4play.services.reno.RenoService
import se.tv4.tv4play.ui.common.consent.OneTrustConsentActivity
import se.tv4.tv4play.ui.common.startup.SplashActivity
import se.tv4.tv4play.ui.mobile.PhoneScreens
import se.tv4.tv4play.ui.mobile.main.BottomNavigationActivity

/** The phone shell as the splash opens it, and what the screens of the browsing tests tap on it. */
object StartPage {
    /** What the platform does when the shell binds the RENO service. */
    fun bindReno() {
        val app = RuntimeEnvironment.getApplication()
        val reno = Intent(app, RenoService::class.java)
        val binder = Robolectric.buildService(RenoService::class.java, reno).create().get().onBind(reno)
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(reno, ComponentName(app, RenoService::class.java), binder)
    }

    /** Starts the shell and waits until the start page lays out the popular panel's items. */
    fun open(): ContentPageFragment {
        PhoneScreens.startup()
        bindReno()
        val activity = Robolectric.buildActivity(BottomNavigationActivity::class.java).setup().get()
        val page = shown(activity) as ContentPageFragment
        PhoneScreens.idleUntil("the popular panel's items") {
            PhoneScreens.findText(page.requireView(), "Popular now") != null && row(page, "Popular now").childCount > 0
        }
        return page
    }

    /** The page the shell's navigation shows. */
    fun shown(activity: BottomNavigationActivity): Fragment? =
        (activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).childFragmentManager.primaryNavigationFragment

    /** Starts the shell and taps its bottom tab [tab]; gives the shell and the tab's page, a [type], once it shows. */
    fun <T : Fragment> openTab(tab: Int, type: Class<T>): Pair<BottomNavigationActivity, T> {
        PhoneScreens.startup()
        bindReno()
        val activity = Robolectric.buildActivity(BottomNavigationActivity::class.java).setup().get()
        activity.findViewById<View>(tab).performClick()
        PhoneScreens.idleUntil("the ${activity.resources.getResourceEntryName(tab)} tab") { type.isInstance(shown(activity)) }
        return activity to type.cast(shown(activity))!!
    }

    /** The item row of the panel titled [title]. */
    fun row(page: ContentPageFragment, title: String): RecyclerView =
        (PhoneScreens.findText(page.requireView(), title)!!.parent as View).findViewById(R.id.items)

    /** Every view of [type] under [view]. */
    fun <T : View> all(view: View, type: Class<T>): List<T> =
        listOfNotNull(type.takeIf { it.isInstance(view) }?.cast(view)) +
            ((view as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).flatMap { all(g.getChildAt(it), type) } } ?: emptyList())

    /** The card of the [position]th item of [row]. */
    fun item(row: RecyclerView, position: Int): View {
        row.scrollToPosition(position)
        PhoneScreens.settle(100)
        return row.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** What [list] shows, scrolled through from its first row to its last. */
    fun scrolledTexts(list: RecyclerView): List<String> = (0 until (list.adapter?.itemCount ?: 0)).flatMap { position ->
        list.scrollToPosition(position)
        PhoneScreens.settle(20)
        list.findViewHolderForAdapterPosition(position)?.itemView?.let(PhoneScreens::texts).orEmpty()
    }

    /** Taps [view] as a finger does: the nearest clickable view that holds it takes the click. */
    fun tap(view: View) {
        var target: View? = view
        // A card takes the tap on its own root, inside the cell's frame.
        if (!view.isClickable) all(view, View::class.java).firstOrNull { it.isClickable }?.let { target = it }
        while (target != null && !target.isClickable) target = target.parent as? View
        check(target!!.performClick()) { "nothing handled the tap" }
        PhoneScreens.settle(100)
    }

    private fun started(from: Activity): Intent {
        PhoneScreens.idleUntil("${from.javaClass.simpleName} to start the next screen") { shadowOf(from).peekNextStartedActivity() != null }
        return shadowOf(from).nextStartedActivity
    }

    /**
     * A link as the platform hands it to the app: the activity the manifest names for it (the splash) asks for consent,
     * which the user accepts, then opens the shell with the link. Returns the shell.
     */
    fun openLink(intent: Intent): BottomNavigationActivity {
        val app = RuntimeEnvironment.getApplication()
        val name = app.packageManager.resolveActivity(intent, 0)!!.activityInfo.name
        assertEquals(SplashActivity::class.java.name, name)
        val splash = Robolectric.buildActivity(SplashActivity::class.java, intent).setup().get()

        // The user accepts the consent prompt the splash shows.
        val consentIntent = started(splash)
        assertEquals(OneTrustConsentActivity::class.java.name, consentIntent.component!!.className)
        val consent = Robolectric.buildActivity(OneTrustConsentActivity::class.java, consentIntent).setup().get()
        PhoneScreens.settle(100)
        tap(PhoneScreens.findText(consent.window.decorView, "Accept all")!!)
        shadowOf(splash).receiveResult(consentIntent, Activity.RESULT_OK, null)

        val shellIntent = started(splash)
        assertEquals(BottomNavigationActivity::class.java.name, shellIntent.component!!.className)
        return Robolectric.buildActivity(BottomNavigationActivity::class.java, shellIntent).setup().get()
    }

    /** The activity [from] asked the platform to start, started as the platform does. */
    fun <T : Activity> next(from: Activity, type: Class<T>): T {
        val intent = shadowOf(from).nextStartedActivity ?: error("no activity started")
        check(intent.component?.className == type.name) { "started ${intent.component}" }
        return Robolectric.buildActivity(type, intent).setup().get()
    }
}
