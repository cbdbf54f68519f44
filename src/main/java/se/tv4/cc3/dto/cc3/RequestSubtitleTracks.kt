/*
 * A fixed cast message whose JSON asks for the text tracks.
 */
package se.tv4.cc3.dto.cc3

val REQUEST_SUBTITLE_TRACKS: SendableCastMessage = object : SendableCastMessage {
    override fun toJsonString() = "{ \"type\": \"getTextTracks\" }"
}
