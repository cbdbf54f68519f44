/*
 * Callbacks SpeechToText uses to report listening state and recognized text.
 */
package se.tv4.tv4play.ui.tv.search

interface SpeechToTextListener {
	fun onListeningStarted()
	fun onListeningStopped()
	fun onListeningCancelled()
	fun onListeningReset()
	fun onResult(result: String)
}
