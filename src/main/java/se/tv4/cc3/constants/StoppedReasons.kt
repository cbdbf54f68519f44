/*
 * Reasons playback stopped, each mapped to an upper snake case code. toString returns that code,
 * so printing EndOfStream yields "END_OF_STREAM". Unlike the other constants enums here, these
 * codes carry no type prefix.
 */
package se.tv4.cc3.constants

enum class StoppedReasons(val reason: String) {
    AdvertisementSkip("ADVERTISEMENT_SKIP"),
    AdvertisementSwitch("ADVERTISEMENT_SWITCH"),
    ConcurrentStreams("CONCURRENT_STREAMS"),
    EndOfStream("END_OF_STREAM"),
    Error("ERROR"),
    Inactivity("INACTIVITY"),
    Interrupted("INTERRUPTED"),
    NextContentAutomatic("NEXT_CONTENT_AUTOMATIC"),
    NextContentChoice("NEXT_CONTENT_CHOICE"),
    RelatedContentAutomatic("RELATED_CONTENT_AUTOMATIC"),
    RelatedContentChoice("RELATED_CONTENT_CHOICE"),
    User("USER"),
    Unknown("UNKNOWN");

    override fun toString(): String {
        return reason
    }
}
