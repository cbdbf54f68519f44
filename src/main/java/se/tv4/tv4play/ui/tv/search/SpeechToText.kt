/*
 * Turns spoken input into text for a SpeechToTextListener through the platform SpeechRecognizer.
 * Construction checks whether recognition is available and creates the recognizer with a callback
 * object. That object maps readiness to onListeningStarted, the end of speech and errors to
 * onListeningStopped, and passes the first recognition match to onResult. startListening checks
 * availability, then the microphone permission, before it starts free-form recognition.
 */
package se.tv4.tv4play.ui.tv.search

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.speech.RecognitionListener
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import androidx.core.content.ContextCompat
import timber.log.Timber

class SpeechToText(
    internal val context: Context,
    internal val listener: SpeechToTextListener
) {
    /**
     * Checked once at construction, so a recognition service that becomes available later is not
     * noticed.
     */
    internal val available = SpeechRecognizer.isRecognitionAvailable(context)

    /**
     * Created even when recognition is unavailable; startListening then refuses to use it.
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
                listener.onListeningStopped()
            }

            override fun onError(error: Int) {
                // The platform error code is looked up among the SpeechErrorType codes. A code
                // with no match is logged with its number instead of a description.
                SpeechErrorType.values().firstOrNull { it.code == error }.also {
                    Timber.wtf("SpeechRecognizer stopped due to error: ${if (it != null) errorDescription(it) else "Unknown error code $error."}")
                }

                // Called for every error, so the listener leaves its listening state even when no
                // result arrives.
                listener.onListeningStopped()
            }

            override fun onResults(results: Bundle) {
                val matches = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)
                if (matches != null) {
                    // Only the first match is passed on; the recognizer returns its matches best
                    // first.
                    val resultText = matches[0]
                    listener.onResult(resultText)
                }
                // Called whether or not matches were present, so every result ends the session.
                it.stopListening()
            }

            override fun onPartialResults(partialResults: Bundle) {}

            override fun onEvent(eventType: Int, params: Bundle) {}
        })
    }

    /**
     * Without a recognition service the listener is told listening was cancelled, and without the
     * microphone permission that listening was reset (the caller asks for the permission).
     */
    fun startListening() {
        if (!available) {
            listener.onListeningCancelled()
            return
        }
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            listener.onListeningReset()
            return
        }
        // The free-form language model suits open dictated queries rather than fixed commands.
        recognizer.startListening(
            Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
        )
    }

    /**
     * The when is exhaustive, so adding a SpeechErrorType constant requires a new branch here.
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
