package se.tv4.tv4play.ui.tv.globalsearch

import android.app.SearchManager
import android.database.Cursor
import android.net.Uri
import android.os.Looper
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import se.tv4.tv4play.ui.mobile.PhoneScreens
import se.tv4.tv4play.ui.mobile.StandInServersTest

/**
 * The system's global search asks the app's provider (as the manifest declares it) for a query:
 * the provider waits for the application, loads the remote config and answers with one row per
 * program hit of the gateway stand-in, each opening the program's details.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
class VideoContentProviderTest : StandInServersTest() {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = PhoneScreens.startup()

    @Test
    fun systemQueryIsAnsweredWithRows() {
        val uri = Uri.parse("content://fi.welnevik.androidtv/${SearchManager.SUGGEST_URI_PATH_QUERY}/harbour")
        var cursor: Cursor? = null
        // The system asks from a binder thread while the app's main thread runs on.
        val binder = Thread { cursor = app.contentResolver.query(uri, null, null, arrayOf("harbour"), null) }.apply { start() }
        val deadline = System.currentTimeMillis() + 20_000
        while (binder.isAlive && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            binder.join(10)
        }

        val rows = cursor!!
        val titles = (0 until rows.count).map {
            rows.moveToPosition(it)
            rows.getString(rows.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_TEXT_1))
        }
        assertEquals(listOf("The Quiet Harbour"), titles)
        rows.moveToPosition(0)
        // The program's card image through the image proxy, and its details link.
        val image = Uri.parse(rows.getString(rows.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_RESULT_CARD_IMAGE)))
        assertEquals("https://img.example.invalid/movie-harbour/main16x9.jpg", image.getQueryParameter("source"))
        assertEquals("x-mtvsuomi://details/movie-harbour", rows.getString(rows.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_INTENT_DATA)))
        assertEquals(SearchManager.SUGGEST_MIME_TYPE, app.contentResolver.getType(uri))
    }
}
