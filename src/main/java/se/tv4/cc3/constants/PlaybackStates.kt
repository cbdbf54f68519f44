/*
 * Playback states, each carrying a namespaced label such as "PlaybackStates.Paused". toString
 * returns that label instead of the constant name, so string templates emit the label.
 */
package se.tv4.cc3.constants

enum class PlaybackStates(val state: String) {
    Buffered("PlaybackStates.Buffered"),
    Buffering("PlaybackStates.Buffering"),
    Idle("PlaybackStates.Idle"),
    Loading("PlaybackStates.Loading"),
    Paused("PlaybackStates.Paused"),
    Playing("PlaybackStates.Playing"),
    Seeked("PlaybackStates.Seeked"),
    Seeking("PlaybackStates.Seeking"),
    Unknown("PlaybackStates.Unknown");

    override fun toString(): String {
        return state
    }
}
