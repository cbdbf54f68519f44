/*
 * One test hosts SupportFragment in the PhoneScreens activity and, for each label in its row map,
 * taps the row and builds the WebViewActivity it starts. It then reads the URL that the activity's
 * WebView last loaded and fetches that page over HTTP to check its heading.
 */
package se.tv4.tv4play.ui.mobile.myaccount.support

import android.webkit.WebView
import fi.welnevik.R
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import se.tv4.tv4play.ui.mobile.PhoneScreens
import se.tv4.tv4play.ui.mobile.PhoneScreens.idleUntil
import se.tv4.tv4play.ui.mobile.StandInServersTest
import se.tv4.tv4play.ui.mobile.page.StartPage
import se.tv4.tv4play.ui.mobile.web.WebViewActivity

/** My account's support tab: FAQ, terms, privacy policy and your data each open their page from the pages stand-in. */
@RunWith(RobolectricTestRunner::class)
class SupportFragmentTest : StandInServersTest() {
    @Test
    fun eachSupportRowOpensItsPage() {
        PhoneScreens.startup()
        val activity = PhoneScreens.host()
        val fragment = SupportFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        // Keys are label string resources, looked up through the activity so that they match the
        // shown text; values are the h1 text that each page must carry.
        val rows = mapOf(
            R.string.my_account__support_tab to "Frequently asked questions",
            R.string.settings__privacy_and_security__user_terms_of_condition to "Terms of use",
            R.string.settings__privacy_and_security__personal_data_policy to "Privacy policy",
            R.string.my_account__user_data_title to "Your data",
        )
        for ((label, title) in rows) {
            idleUntil("the ${activity.getString(label)} row") { PhoneScreens.findText(fragment.requireView(), activity.getString(label)) != null }
            StartPage.tap(PhoneScreens.findText(fragment.requireView(), activity.getString(label))!!)
            val web = StartPage.next(activity, WebViewActivity::class.java)
            // The URL comes from the shadow of the first WebView in the web activity's views; if
            // there is no WebView or nothing was loaded, it is null and the assertion message
            // names the label and url.
            val url = PhoneScreens.find(web.window.decorView, WebView::class.java)?.let { shadowOf(it).lastLoadedUrl }
            assertTrue("$label opened $url", !url.isNullOrEmpty())
            val page = OkHttpClient().newCall(Request.Builder().url(url!!).build()).execute().use { it.body!!.string() }
            assertTrue(page, page.contains("<h1>$title</h1>"))
        }
    }
}
