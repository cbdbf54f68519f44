/*
 * Declares the playback calls for Nielsen measurement, so callers need not depend on the SDK
 * directly.
 */
package se.tv4.nordicplayer.analytics.nielsen

import org.json.JSONObject

public interface NielsenApi {
    public fun play(channelInfo: JSONObject)

    public fun setPlayheadPosition(position: Long)

    public fun loadMetadata(jsonMetadata: JSONObject)

    public fun end()

    public fun stop()
}
