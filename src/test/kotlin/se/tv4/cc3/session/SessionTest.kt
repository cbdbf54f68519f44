/*
 * Feeds the sender's SessionManager the callbacks a cast session would give, with
 * CastDeviceStandIn as that session. It then checks what each side sees: the events the manager
 * emits, the messages the device received, and the flows and callbacks of the session listener.
 * Each step on the device (load, advance, disconnect) runs before the asserts that read its
 * effect, so the steps have to stay in this order.
 */
package se.tv4.cc3.session

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.google.android.gms.cast.framework.SessionManager as GoogleSessionManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flowOf
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import se.tv4.cc3.constants.ConnectionStates
import se.tv4.cc3.dto.cc3.MediaTrack
import se.tv4.cc3.dto.cc3.VideoProgress
import se.tv4.cc3.event.Event
import se.tv4.cc3.event.sessionmanager.ConnectionStateChanged
import se.tv4.cc3.event.sessionmanager.SessionEnded
import se.tv4.cc3.event.sessionmanager.SessionStarted
import se.tv4.cc3.lifecycle.LifecycleManager
import se.tv4.nordicplayer.player.cast.CastConnectionState
import se.tv4.nordicplayer.player.cast.CastDevice
import se.tv4.nordicplayer.player.cast.CastProvider
import se.tv4.nordicplayer.player.cast.CastSessionListener
import se.tv4.nordicplayer.state.SubtitleSize
import se.tv4.nordicplayer.video.Video
import stand.cast.CastDeviceStandIn

/**
 * The sender's session manager and session against the device stand-in: connect, load, progress, track change, end.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class SessionTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    private val castProvider = object : CastProvider {
        override val connectionState = MutableStateFlow(CastConnectionState.DISCONNECTED)
        override val castDevices = MutableStateFlow(emptyList<CastDevice>())
        override val connectedDevice = MutableStateFlow<CastDevice?>(null)
        override val shouldShowCastMiniController = flowOf(false)
        override val castedVideo = MutableStateFlow<Video?>(null)
        override fun endSession() {}
    }

    @Test
    fun sessionFollowsTheDevice() {
        val device = CastDeviceStandIn(context, "0A1B2C3D", "session-1", "Living room")
        // The Google session manager is built with a null first argument and the test's context,
        // and the manager's coroutines run on Dispatchers.Main.
        val sessionManager = SessionManager(GoogleSessionManager(null, context), LifecycleManager(), castProvider, CoroutineScope(Dispatchers.Main))
        val events = mutableListOf<Event>()
        // Events are appended in the order they are emitted, so the asserts read them by index.
        sessionManager.addListener { events += it }

        // Connect: the session starts and asks the receiver for its tracks and current media.
        sessionManager.onSessionStarted(device, "session-1")
        assertEquals(ConnectionStates.Connected, (events[0] as ConnectionStateChanged).connectionState)
        val session = (events[1] as SessionStarted).session
        // The device keeps each message it received, and their types show the two requests in the
        // order they were sent.
        assertEquals(listOf("getTextTracks", "getCurrentMedia"), device.received.map { it.getString("type") })

        val progress = mutableListOf<VideoProgress>()
        var idle: Boolean? = null
        val castSessionListener = CastSessionListener()
        // Delegation sends every callback not overridden here to castSessionListener, whose flows
        // the load step reads. Progress and state are caught here instead, so they never reach it.
        session.addListener(object : ISessionListener by castSessionListener {
            override fun onProgressUpdated(event: VideoProgress) { progress += event }
            // The flag is false while the media plays and true once it has ended, as the asserts
            // below show, so it is kept as idle.
            override fun onChromecastStateUpdated(connected: Boolean) { idle = connected }
        })

        // Load: the receiver reports the asset and its text tracks.
        device.load("asset-1", "Spring on the coast", null, 120.0, false, listOf(CastDeviceStandIn.TextTrack(1, "Svenska", "sv"), CastDeviceStandIn.TextTrack(2, "English", "en")))
        assertEquals("asset-1", castSessionListener.assetIdFlow.value)
        assertEquals("asset-1", castSessionListener.castMetadataFlow.value?.assetId)
        assertEquals(listOf(MediaTrack(1, "Svenska", "sv"), MediaTrack(2, "English", "en")), castSessionListener.subtitlesFlow.value)
        assertEquals(2, session.currentMediaTracks.availableTextTracks.size)

        // Progress
        device.advance(30.0)
        // Progress is in milliseconds: 30 s advanced on a 120 s asset gives 30000 of 120000.
        assertEquals(VideoProgress(30000, 120000), progress.last())
        assertEquals(false, idle)

        // Track change and subtitle size reach the receiver.
        session.setActiveSubtitleTrack(2)
        session.setActiveAudioTrack(7)
        session.setSubtitleSize(SubtitleSize.Huge)
        assertEquals(2L, device.activeTextTrackId)
        assertEquals(7L, device.activeAudioTrackId)
        // SubtitleSize.Huge arrives at the receiver as the string xlarge.
        assertEquals("xlarge", device.subtitleSize)
        session.setActiveSubtitleTrack(null)
        assertNull(device.activeTextTrackId)

        // End: the media finishes, then the device drops the session.
        device.advance(100.0)
        // 30 s plus 100 s passes the 120 s duration, and the reported position stops at 120000.
        assertEquals(VideoProgress(120000, 120000), progress.last())
        assertEquals(true, idle)
        device.disconnect()
        // The list is cleared so the end events are read from index 0.
        events.clear()
        sessionManager.onSessionEnded(device, 0)
        assertTrue(events[0] is SessionEnded)
        assertEquals(ConnectionStates.Disconnected, (events[1] as ConnectionStateChanged).connectionState)
        // After the session ends, the manager holds no session.
        assertNull(sessionManager.session)
    }
}
