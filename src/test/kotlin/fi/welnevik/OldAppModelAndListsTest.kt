/*
 * Runs under Robolectric, so Android framework classes work on the JVM. Each test builds its
 * objects directly. Several tests use PhoneScreens.host() as the activity for views and adapters.
 * The heartbeat test swaps a private field by reflection and drains the main looper before
 * checking.
 */
package fi.welnevik

import android.os.Looper
import android.os.Parcel
import android.view.View
import android.view.View.MeasureSpec
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.adobe.primetime.va.simple.MediaHeartbeat
import com.adobe.primetime.va.simple.MediaHeartbeatConfig
import com.adobe.primetime.va.simple.MediaObject
import fi.welnevik.analytics.AdobeHeartbeatReporter
import fi.welnevik.adapters.ItemViewHolder
import fi.welnevik.adapters.RecommendationsAdapter
import fi.welnevik.domain.Category
import fi.welnevik.domain.CuratedItem
import fi.welnevik.domain.Property
import fi.welnevik.domain.`Property$$Parcelable`
import fi.welnevik.domain.Target
import fi.welnevik.domain.Video
import fi.welnevik.domain.ViewingHistoryAll
import fi.welnevik.domain.ViewingHistoryEvent
import fi.welnevik.util.FixedVisibleLinearLayoutManager
import fi.welnevik.playback.PlaybackEvent
import fi.welnevik.playback.PlaybackEvent.EventType
import fi.welnevik.playback.PlaybackEventPlayheadObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import rx.Observable
import se.tv4.tv4play.ui.mobile.PhoneScreens

/**
 * The older app's model and lists, run through their own code as no route reaches them: a user property through a
 * parcel, the remaining time of a viewing history, a wide promotion shown without consent, a player event's
 * category, a row sized to show three items and the ad break positions the heartbeat reporter gives.
 */
@RunWith(RobolectricTestRunner::class)
class OldAppModelAndListsTest {
    @Test
    fun aPropertyKeepsItsNameAndValueThroughAParcel() {
        val parcel = Parcel.obtain()
        `Property$$Parcelable`(Property("terms_accepted", "2020-01-01")).writeToParcel(parcel, 0)
        // Rewinds the parcel before reading; otherwise reading would start after the written data.
        parcel.setDataPosition(0)
        // .parcel unwraps the Property from its parcelable wrapper.
        val back = `Property$$Parcelable`.CREATOR.createFromParcel(parcel).parcel
        parcel.recycle()
        assertEquals("terms_accepted" to "2020-01-01", back.name to back.value)
    }

    @Test
    fun theRemainingTimeOfA600SecondVideoResumedAt200IsItsLast400Seconds() {
        val history = ViewingHistoryAll().apply { totalTime = 600; position = 200 }
        // 600 - 200 = 400, checked as whole seconds.
        assertEquals(400, history.remainingTime.toStandardSeconds().seconds)
    }

    @Test
    fun aWidePromotionHolderBoundTwiceWithoutConsentHoldsOnePlaceholder() {
        val activity = PhoneScreens.host()
        val adapter = RecommendationsAdapter(activity, RecommendationsAdapter.AdapterType.WIDE_PROMOTION, 0, null)
        val promotion = { name: String -> CuratedItem().apply { title = name; target = Target.create("https://example.com/$name", name, "popup") } }
        adapter.setItems(listOf(promotion("a"), promotion("b")))
        // The FrameLayout only serves as the parent argument; the holder is never attached to it.
        val holder = adapter.onCreateViewHolder(FrameLayout(activity), adapter.getItemViewType(0)) as ItemViewHolder
        // The child count before any bind is the baseline.
        val views = (holder.itemView as ViewGroup).childCount
        adapter.onBindViewHolder(holder, 0)
        adapter.onBindViewHolder(holder, 1)
        // Two binds add only one view, so the second bind reuses the placeholder that the first
        // one added.
        assertEquals(views + 1, (holder.itemView as ViewGroup).childCount)
    }

    @Test
    fun aPlayerEventNamesTheVideosCategoryNotTheVideo() {
        val video = Video().apply { title = "Episode 1"; categoryId = 7; mainCategory = Category().apply { id = 7; title = "Valley" } }
        // categoryId 7 matches mainCategory's id, and the event takes its category name from
        // mainCategory's title, not from the video's title.
        assertEquals("Valley", ViewingHistoryEvent(video, 60, 600).progress.category.name)
    }

    @Test
    fun aRowThatShowsThreeItemsAcross1080PixelsMakesEachItem360Wide() {
        val list = RecyclerView(PhoneScreens.host())
        // The layout manager sizes each child so that 3 fit across the row.
        list.layoutManager = object : FixedVisibleLinearLayoutManager(3) {}.apply { orientation = RecyclerView.HORIZONTAL }
        list.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun getItemCount() = 5
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(View(parent.context)) {}
            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}
        }
        // An exact width of 1080 divided over 3 visible items gives 360 each.
        list.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(200, MeasureSpec.EXACTLY))
        // Layout creates and sizes the children; before it, getChildAt(0) would return no view.
        list.layout(0, 0, 1080, 200)
        assertEquals(360, list.getChildAt(0).width)
    }

    @Test
    fun aMidRollAfterThePrerollIsTheSecondAdBreak() {
        val reporter = AdobeHeartbeatReporter()
        val positions = mutableListOf<Any?>()
        // Records the position of AdBreakStart events only; all other events are ignored.
        val heartbeat = object : MediaHeartbeat(reporter, MediaHeartbeatConfig()) {
            override fun trackEvent(event: Event, info: MediaObject?, contextData: Map<String, String>?) {
                if (event == Event.AdBreakStart) positions += info?.getValue("position")
            }
        }
        // Reflection replaces the reporter's private heartbeat with the recording one.
        AdobeHeartbeatReporter::class.java.getDeclaredField("heartbeat").apply { isAccessible = true }.set(reporter, heartbeat)
        // Events: a break starts and completes, the playhead moves to 600000 of 1800000, and a
        // second break starts.
        reporter.listenForEvents(Observable.from(listOf(
            PlaybackEvent<Any>(EventType.AD_BREAK_STARTED), PlaybackEvent<Any>(EventType.AD_BREAK_COMPLETED),
            PlaybackEvent<Any>(EventType.PLAYHEAD_CHANGED, PlaybackEventPlayheadObject(600_000, 1_800_000, 600_000, false)),
            PlaybackEvent<Any>(EventType.AD_BREAK_STARTED))))
        // Runs the work queued on the main looper, so the reporter's posted calls happen before
        // the assertion.
        shadowOf(Looper.getMainLooper()).idle()
        // The pre-roll is position 1 and the mid-roll is position 2, both as Long.
        assertEquals(listOf(1L, 2L), positions)
    }
}
