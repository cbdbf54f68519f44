package se.tv4.nordicplayer.ads.ima

import com.google.ads.interactivemedia.v3.api.AdErrorEvent
import se.tv4.nordicplayer.ads.velnodex.YoAdEvent

/**
 * An ad event as its source delivered it, passed on to analytics (Youbora) unchanged.
 */
sealed class RawAdEvent {
    data class ImaAdEvent(val adEvent: com.google.ads.interactivemedia.v3.api.AdEvent) : RawAdEvent()

    data class ImaErrorEvent(val adErrorEvent: AdErrorEvent) : RawAdEvent()

    data class VelnoDexAdEvent(val yoAdEvent: YoAdEvent) : RawAdEvent()
}
