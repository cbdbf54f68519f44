/*
 * Declares suspend calls that send tracking data, either with a bearer token or anonymously.
 */
package se.tv4.nordicplayer.analytics.wire

public interface WireApi {
    public suspend fun sendUpdate(token: String, data: WireTrackingData)

    public suspend fun sendAnonymousUpdate(data: WireTrackingData)
}
