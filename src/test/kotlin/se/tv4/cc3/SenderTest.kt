/*
 * Builds Options on the plain application under Robolectric, where no Play services shadow is
 * registered. It then checks both that Sender.isSupported returns false and that the Sender
 * constructor throws.
 */
package se.tv4.cc3

import android.app.Activity
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flowOf
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import se.tv4.cc3.cast.CastOptionsProvider
import se.tv4.nordicplayer.player.cast.CastConnectionState
import se.tv4.nordicplayer.player.cast.CastDevice
import se.tv4.nordicplayer.player.cast.CastProvider
import se.tv4.nordicplayer.video.Video

/**
 * Without Google Play services casting is unavailable: the support check says so instead of failing, and the
 * sender refuses to start.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class SenderTest {
    @Test
    fun castingIsUnavailableWithoutPlayServices() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        // The placeholder receiver id is set explicitly, so the check runs with the value the app
        // carries rather than whatever an earlier test left in the provider.
        CastOptionsProvider.chromecastWebReceiverId = "CAST_RECEIVER_APP_ID"
        val options = Options(context, Activity::class.java)
        assertFalse(Sender.isSupported(options))
        // A provider whose flows hold fixed, disconnected values; it exists only to satisfy the
        // constructor.
        val castProvider = object : CastProvider {
            override val connectionState = MutableStateFlow(CastConnectionState.DISCONNECTED)
            override val castDevices = MutableStateFlow(emptyList<CastDevice>())
            override val connectedDevice = MutableStateFlow<CastDevice?>(null)
            override val shouldShowCastMiniController = flowOf(false)
            override val castedVideo = MutableStateFlow<Video?>(null)
            override fun endSession() {}
        }
        // This is true only when construction throws UnsupportedOperationException; a sender that
        // gets built gives false, and any other exception fails the test.
        val refused = try {
            Sender(options, castProvider)
            false
        } catch (e: UnsupportedOperationException) {
            true
        }
        assertTrue(refused)
    }
}
