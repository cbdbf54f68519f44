/*
 * Stream types with labels prefixed "StreamTypes.", which toString returns in place of the
 * constant name.
 */
package se.tv4.cc3.constants

enum class StreamTypes(val type: String) {
    CatchUp("StreamTypes.CatchUp"),
    Dvr("StreamTypes.Dvr"),
    Live("StreamTypes.Live"),
    OnDemand("StreamTypes.OnDemand"),
    StartOver("StreamTypes.StartOver"),
    Unknown("StreamTypes.Unknown");

    override fun toString(): String {
        return type
    }
}
