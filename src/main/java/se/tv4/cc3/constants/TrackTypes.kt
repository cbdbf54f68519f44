/*
 * Names track kinds, whose toString gives a prefixed label such as "TrackTypes.Audio".
 */
package se.tv4.cc3.constants

enum class TrackTypes(val type: String) {
  Audio("TrackTypes.Audio"),
  Text("TrackTypes.Text"),
  Video("TrackTypes.Video"),
  Unknown("TrackTypes.Unknown");

  override fun toString(): String {
    return type
  }
}
