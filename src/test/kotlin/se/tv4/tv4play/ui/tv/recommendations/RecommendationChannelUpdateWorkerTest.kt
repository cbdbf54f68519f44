package se.tv4.tv4play.ui.tv.recommendations

import android.content.ContentValues
import android.media.tv.TvContract
import android.net.Uri
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowApplication
import se.tv4.tv4play.ui.mobile.PhoneScreens
import se.tv4.tv4play.ui.mobile.StandInServersTest
import se.tv4.tv4play.ui.tv.navigation.TvHubActivity
import stand.tv.TvProviderStandIn

/**
 * The TV home-screen channel as the hub starts it, under the app's own graph: the channel is published to the TV
 * provider (the stand-in), which shows the app's first channel, and WorkManager runs the update worker in
 * the app's process, which fills the channel with the gateway stand-in's recommendations.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
class RecommendationChannelUpdateWorkerTest : StandInServersTest() {
    @Test
    fun hubPublishesTheChannelAndTheWorkerItsProgrammes() {
        val app = RuntimeEnvironment.getApplication()
        ShadowApplication.setProcessName(app.packageName)
        app.applicationInfo.processName = app.packageName
        PhoneScreens.startup()
        PhoneScreens.television()
        Robolectric.setupContentProvider(TvProviderStandIn::class.java, TvContract.AUTHORITY)

        val hub = Robolectric.buildActivity(TvHubActivity::class.java).setup().get()
        // The app asks the home screen to show its channel.
        val request = shadowOf(hub).nextStartedActivity
        assertEquals(TvContract.ACTION_REQUEST_CHANNEL_BROWSABLE, request.action)
        val channelId = request.getLongExtra(TvContract.EXTRA_CHANNEL_ID, -1)

        PhoneScreens.idleUntil("the channel's programmes") { rows(TvContract.PreviewPrograms.CONTENT_URI).size == 3 }
        val programmes = rows(TvContract.PreviewPrograms.CONTENT_URI)
        assertEquals(listOf("The Quiet Harbour", "Valley Nights", "Last Orbit"), programmes.map { it.getAsString(TvContract.PreviewPrograms.COLUMN_TITLE) })
        assertTrue(programmes.all { it.getAsLong(TvContract.PreviewPrograms.COLUMN_CHANNEL_ID) == channelId })
        assertEquals(
            listOf("movie-harbour", "series-valley", "movie-orbit").map { "x-mtvsuomi://details/$it" },
            programmes.map { it.getAsString(TvContract.PreviewPrograms.COLUMN_INTENT_URI) },
        )
    }

    private fun rows(uri: Uri): List<ContentValues> =
        RuntimeEnvironment.getApplication().contentResolver.query(uri, null, null, null, null)!!.use { cursor ->
            generateSequence { if (cursor.moveToNext()) ContentValues().also { android.database.DatabaseUtils.cursorRowToContentValues(cursor, it) } else null }.toList()
        }
}
