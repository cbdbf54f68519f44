package se.tv4.tv4play.ui.tv.recommendations

import android.app.Application
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.media.tv.TvContract
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import androidx.work.impl.utils.futures.SettableFuture
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import se.tv4.tv4play.ui.mobile.PhoneScreens

/**
 * The worker's run under the app's own graph (recommendations from the gateway stand-in) against an in-memory TV provider: the first run publishes the channel, which has no
 * programmes until the user makes it browsable; the next run fills it with the recommendations.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
class RecommendationChannelUpdateWorkerTest {

    @After
    fun tearDown() = PhoneScreens.tearDown()

    @Test
    fun workerPublishesTheChannelsProgrammes() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        val tv = Robolectric.setupContentProvider(FakeTvProvider::class.java, TvContract.AUTHORITY)
        assertEquals(ListenableWorker.Result.success(), runWorker(app))
        assertEquals(1, tv.channels.size)
        assertTrue(tv.programs.isEmpty())

        // The user accepts the channel on the home screen.
        tv.channels.values.single().put(TvContract.Channels.COLUMN_BROWSABLE, 1)
        assertEquals(ListenableWorker.Result.success(), runWorker(app))

        val channelId = tv.channels.keys.single()
        assertEquals(1, tv.channels.size)
        // The gateway stand-in's recommendations, each opening its program's details.
        assertEquals(listOf("The Quiet Harbour", "Valley Nights", "Last Orbit"), tv.programs.values.map { it.getAsString(TvContract.PreviewPrograms.COLUMN_TITLE) })
        assertTrue(tv.programs.values.all { it.getAsLong(TvContract.PreviewPrograms.COLUMN_CHANNEL_ID) == channelId })
        assertEquals(
            listOf("movie-harbour", "series-valley", "movie-orbit").map { "x-mtvsuomi://details/$it" },
            tv.programs.values.map { it.getAsString(TvContract.PreviewPrograms.COLUMN_INTENT_URI) },
        )
    }

    private fun runWorker(app: Application): ListenableWorker.Result {
        val params = WorkerParameters(
            UUID.randomUUID(), Data.EMPTY, emptyList(), WorkerParameters.RuntimeExtras(), 0, 0,
            { it.run() }, WorkManagerTaskExecutor { it.run() }, WorkerFactory.getDefaultWorkerFactory(),
            { _, _, _ -> SettableFuture.create<Void>().apply { set(null) } },
            { _, _, _ -> SettableFuture.create<Void>().apply { set(null) } }
        )
        return runBlocking { RecommendationChannelUpdateWorker(app, params).doWork() }
    }

    /** The TV provider's channel and preview program tables, in memory. */
    class FakeTvProvider : ContentProvider() {
        val channels = LinkedHashMap<Long, ContentValues>()
        val programs = LinkedHashMap<Long, ContentValues>()
        private var nextId = 1L

        private fun table(uri: Uri) = if (uri.pathSegments[0] == "channel") channels else programs

        override fun onCreate() = true

        override fun insert(uri: Uri, values: ContentValues?): Uri {
            val id = nextId++
            table(uri)[id] = ContentValues(values)
            return ContentUris.withAppendedId(uri, id)
        }

        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor {
            val rows = table(uri).filterKeys { uri.pathSegments.size < 2 || it == ContentUris.parseId(uri) }
            val columns = listOf(TvContract.Channels._ID) + rows.values.flatMap { it.keySet() }.distinct()
            return MatrixCursor(columns.toTypedArray()).apply {
                rows.forEach { (id, values) -> addRow(listOf(id) + columns.drop(1).map { values.get(it) }) }
            }
        }

        override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
            val table = table(uri)
            val keys = table.keys.filter { uri.pathSegments.size < 2 || it == ContentUris.parseId(uri) }
            keys.forEach { table.remove(it) }
            return keys.size
        }

        override fun getType(uri: Uri): String? = null
        override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?) = 0
    }

    companion object {
        @JvmStatic
        @BeforeClass
        fun startStandIns() = PhoneScreens.startServers()

        @JvmStatic
        @AfterClass
        fun stopStandIns() = PhoneScreens.stopServers()
    }
}
