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
import java.lang.reflect.Proxy
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.bind
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import se.tv4.tv4play.api.clientgateway.RecommendationApi
import se.tv4.tv4play.api.remoteconfig.RemoteConfigCache
import se.tv4.tv4play.domain.model.content.misc.Image
import se.tv4.tv4play.domain.model.content.program.ProgramAsset
import se.tv4.tv4play.domain.model.content.program.ProgramAssetImages

/**
 * The worker's run against an in-memory TV provider: the first run publishes the channel, which has no
 * programmes until the user makes it browsable; the next run fills it with the recommendations.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RecommendationChannelUpdateWorkerTest {

    @After
    fun tearDown() = stopKoin()

    @Test
    fun workerPublishesTheChannelsProgrammes() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        val tv = Robolectric.setupContentProvider(FakeTvProvider::class.java, TvContract.AUTHORITY)
        startKoin {
            androidContext(app)
            modules(module {
                single<RemoteConfigCache> { fake(RemoteConfigCache::class.java) }
                single<RecommendationApi> {
                    object : RecommendationApi {
                        override suspend fun fetchProgramRecommendations() = listOf(program("m1", "First title"), program("m2", "Second title"))
                    }
                }
                single { RecommendationChannelInitializer(androidContext(), get()) } bind RecentViewWatcher::class
                single {
                    RecommendationChannelUpdater(app.contentResolver, { get<RecentViewWatcher>().forceChannelCreation() }, { get<RecentViewWatcher>().deleteChannel() })
                }
            })
        }

        assertEquals(ListenableWorker.Result.success(), runWorker(app))
        assertEquals(1, tv.channels.size)
        assertTrue(tv.programs.isEmpty())

        // The user accepts the channel on the home screen.
        tv.channels.values.single().put(TvContract.Channels.COLUMN_BROWSABLE, 1)
        assertEquals(ListenableWorker.Result.success(), runWorker(app))

        val channelId = tv.channels.keys.single()
        assertEquals(1, tv.channels.size)
        assertEquals(listOf("First title", "Second title"), tv.programs.values.map { it.getAsString(TvContract.PreviewPrograms.COLUMN_TITLE) })
        assertTrue(tv.programs.values.all { it.getAsLong(TvContract.PreviewPrograms.COLUMN_CHANNEL_ID) == channelId })
        assertEquals("x-mtvsuomi://details/m1", tv.programs.values.first().getAsString(TvContract.PreviewPrograms.COLUMN_INTENT_URI))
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

    private companion object {
        fun program(id: String, title: String): ProgramAsset = fake(
            ProgramAsset::class.java,
            "getId" to id, "getTitle" to title, "getDescription" to "About $title",
            "getImages" to fake(ProgramAssetImages::class.java, "getPoster2x3" to fake(Image::class.java, "getUrl" to "https://images.example/$id.jpg"))
        )

        /** An interface instance answering only the named getters. */
        fun <T> fake(type: Class<T>, vararg answers: Pair<String, Any?>): T {
            val map = answers.toMap()
            return type.cast(Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { _, method, _ ->
                if (method.name in map) map[method.name] else throw UnsupportedOperationException(method.name)
            })
        }
    }
}
