/*
 * Pairs each SpeechRecognizer error constant the search handles with a name, so a code from the
 * recognizer can be matched to its entry by code; codes not listed here have no entry.
 */
package se.tv4.tv4play.ui.tv.search

import android.speech.SpeechRecognizer

/** The SpeechRecognizer error codes voice search tells apart. */
enum class SpeechErrorType(val code: Int) {
    NETWORK_TIMED_OUT(SpeechRecognizer.ERROR_NETWORK_TIMEOUT),
    NETWORK_ERROR(SpeechRecognizer.ERROR_NETWORK),
    AUDIO_RECORDING_ERROR(SpeechRecognizer.ERROR_AUDIO),
    SERVER_ERROR(SpeechRecognizer.ERROR_SERVER),
    CLIENT_ERROR(SpeechRecognizer.ERROR_CLIENT),
    NO_SPEECH_INPUT(SpeechRecognizer.ERROR_SPEECH_TIMEOUT),
    NO_RECOGNITION_MATCH(SpeechRecognizer.ERROR_NO_MATCH),
    RECOGNITION_SERVICE_BUSY(SpeechRecognizer.ERROR_RECOGNIZER_BUSY),
    INSUFFICIENT_PERMISSION(SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS)
}
