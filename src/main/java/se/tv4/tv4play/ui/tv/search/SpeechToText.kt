package se.tv4.tv4play.ui.tv.search

import android.content.Context
import android.os.Bundle
import android.speech.RecognitionListener
import android.speech.SpeechRecognizer
import timber.log.Timber

class SpeechToText(
    internal val context: Context,
    internal val listener: SpeechToTextListener
) {
    /**
     * Availability is checked once, when this object is built.
     */
    internal val available = SpeechRecognizer.isRecognitionAvailable(context)

    /**
     * The recognizer and its listener are created eagerly with this object, not on first use.
     */
    internal val recognizer = SpeechRecognizer.createSpeechRecognizer(context).also {
        it.setRecognitionListener(object : RecognitionListener {
            override fun onReadyForSpeech(params: Bundle) {
                listener.onListeningStarted()
            }

            override fun onBeginningOfSpeech() {}

            override fun onRmsChanged(rmsdB: Float) {}

            override fun onBufferReceived(buffer: ByteArray) {}

            override fun onEndOfSpeech() {
                // Both the end of speech and any error report onListeningStopped, so callers get
                // one stop signal for either outcome.
                listener.onListeningStopped()
            }

            override fun onError(error: Int) {
                SpeechErrorType.values().first { it.code == error }.also {
                    Timber.wtf("SpeechRecognizer stopped due to error: ${errorDescription(it)}")
                }

                listener.onListeningStopped()
            }

            override fun onResults(results: Bundle) {
                val matches = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)
                if (matches != null) {
                    // Recognition results come ranked, so only the top hypothesis is passed on.
                    val resultText = matches[0]
                    listener.onResult(resultText)
                }
                // Listening stops after any results bundle, even one without matches.
                it.stopListening()
            }

            override fun onPartialResults(partialResults: Bundle) {}

            override fun onEvent(eventType: Int, params: Bundle) {}
        })
    }

    /**
     * This text is for logs only. The when is exhaustive, so each new SpeechErrorType constant
     * needs a branch here.
     */
    private fun errorDescription(type: SpeechErrorType): String = when (type) {
        SpeechErrorType.NETWORK_TIMED_OUT -> "Network operation timed out."
        SpeechErrorType.NETWORK_ERROR -> "Other network related errors."
        SpeechErrorType.AUDIO_RECORDING_ERROR -> "Audio recording error."
        SpeechErrorType.SERVER_ERROR -> "Server sends error status."
        SpeechErrorType.CLIENT_ERROR -> "Other client side errors."
        SpeechErrorType.NO_SPEECH_INPUT -> "No speech input."
        SpeechErrorType.NO_RECOGNITION_MATCH -> "No recognition result matched."
        SpeechErrorType.RECOGNITION_SERVICE_BUSY -> "RecognitionService busy."
        SpeechErrorType.INSUFFICIENT_PERMISSION -> "Insufficient permissions."
    }
}
