package se.tv4.tv4play.ui.tv.globalsearch

import android.app.Application
import android.app.SearchManager
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import com.google.gson.Gson
import java.lang.reflect.Proxy
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import se.tv4.tv4play.api.clientgateway.SearchApi
import se.tv4.tv4play.api.remoteconfig.impl.MemoryRemoteConfigCache
import se.tv4.tv4play.api.remoteconfig.impl.RemoteConfigMapperImpl
import se.tv4.tv4play.app.util.TV4BuildConfig
import se.tv4.tv4play.domain.model.content.misc.ImageWithMeta
import se.tv4.tv4play.domain.model.content.program.ProgramAsset
import se.tv4.tv4play.domain.model.content.program.ProgramAssetImages
import se.tv4.tv4play.services.search.model.SearchResult

/**
 * The rows the system's global search gets for a query: one per program hit, with title,
 * description, proxied card image and the details link the hub opens.
 * (VideoContentProvider itself waits for the app's Application class to build.)
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class GlobalSearchCursorTest {

    @Test
    fun globalSearchQueryGivesRows() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        val remoteConfigCache = MemoryRemoteConfigCache(app, RemoteConfigMapperImpl(Gson()), TV4BuildConfig(app))
        val queries = mutableListOf<String>()
        val searchApi = fake(SearchApi::class.java) { name, args ->
            if (name != "searchPrograms") throw UnsupportedOperationException(name)
            queries += args[0] as String
            SearchResult(args[0] as String, 2, listOf(program("p1", "Valley life"), program("p2", "Valley nights")), false, 2)
        }

        val cursor = GlobalSearchCursor(searchApi, remoteConfigCache, "valley")

        assertEquals(listOf("valley"), queries)
        assertEquals(2, cursor.count)
        cursor.moveToFirst()
        assertEquals("Valley life", cursor.getString(cursor.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_TEXT_1)))
        assertEquals("About Valley life", cursor.getString(cursor.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_TEXT_2)))
        assertEquals("x-mtvsuomi://details/p1", cursor.getString(cursor.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_INTENT_DATA)))
        val image = Uri.parse(cursor.getString(cursor.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_RESULT_CARD_IMAGE)))
        assertEquals("https://images.example/p1.jpg", image.getQueryParameter("source"))
        cursor.moveToNext()
        assertEquals("Valley nights", cursor.getString(cursor.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_TEXT_1)))
    }

    private fun program(id: String, title: String): ProgramAsset {
        val images = fake(ProgramAssetImages::class.java) { name, _ ->
            if (name == "getMain16x9") ImageWithMeta("https://images.example/$id.jpg", null, null) else throw UnsupportedOperationException(name)
        }
        val answers = mapOf("getId" to id, "getTitle" to title, "getDescription" to "About $title", "getImages" to images)
        return fake(ProgramAsset::class.java) { name, _ -> if (name in answers) answers[name] else throw UnsupportedOperationException(name) }
    }

    /** An interface instance answering through [answer] (a suspend function answers at once). */
    private fun <T> fake(type: Class<T>, answer: (String, Array<Any?>) -> Any?): T =
        type.cast(Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { _, method, args -> answer(method.name, args ?: emptyArray()) })
}
