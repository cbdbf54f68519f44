package fi.welnevik.host

import android.os.Handler
import android.os.Looper
import com.google.android.gms.cast.framework.CastContext
import com.google.gson.Gson
import org.junit.Before
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import se.tv4.cc3.cast.CastOptionsProvider
import se.tv4.nordicplayer.player.cast.ShadowCastContextStandIn
import se.tv4.nordicplayer.player.cast.ShadowCastSessionManager
import se.tv4.nordicplayer.player.cast.ShadowPlayServicesPresent
import stand.cast.CastDeviceStandIn
import stand.gateway.Gateway

/**
 * The host as a phone on a network with a cast device (`./start phone --cast`): Google Play services are present (the
 * stand-in shadows CastProviderImplTest uses), and `cast DEVICE` does what choosing that device in the cast dialog does:
 * the device stand-in's session starts, and the device plays in step with the host's clock.
 */
@Config(shadows = [ShadowPlayServicesPresent::class, ShadowCastContextStandIn::class, ShadowCastSessionManager::class])
class CastHost : AppHost() {
    private var sessions = 0

    @Before
    fun receiverId() {
        // The app sets the placeholder "CAST_RECEIVER_APP_ID", which the Cast library refuses as an application id
        // ([A-F0-9]+); a build gives its receiver's id.
        CastOptionsProvider.chromecastWebReceiverId = "0A1B2C3D"
    }

    override fun cast(device: String) {
        val app = RuntimeEnvironment.getApplication()
        val castContext = CastContext.getSharedInstance(app)
        val standIn = CastDeviceStandIn(app, castContext.castOptions.receiverApplicationId, "session-${++sessions}", device)
        // The receiver plays what the playback stand-in serves for any asset of the catalogue: its 4 s clear clip, under
        // the asset's title (and its extended title or synopsis).
        val catalogue = Gateway::class.java.classLoader!!.getResourceAsStream("data.json")!!.reader().use {
            Gson().fromJson(it, Map::class.java)
        }
        for (kind in listOf("movies", "episodes", "clips", "sportEvents", "channels")) {
            (catalogue[kind] as? List<*>)?.forEach {
                val asset = it as Map<*, *>
                standIn.offer(asset["id"] as String, asset["title"] as String, (asset["extendedTitle"] ?: asset["synopsis"]) as String?, 4.0, kind == "channels", emptyList())
            }
        }
        val sessionManager = castContext.sessionManager
        ShadowCastSessionManager.of(sessionManager).start(standIn)
        // The device plays on in real time while its session lasts.
        val main = Handler(Looper.getMainLooper())
        main.postDelayed(object : Runnable {
            override fun run() {
                if (sessionManager.currentCastSession !== standIn) return
                standIn.advance(1.0)
                main.postDelayed(this, 1000)
            }
        }, 1000)
        println("host: cast session with $device started")
    }
}
