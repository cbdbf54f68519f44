package se.tv4.tv4play.services.tracking.logging

import android.os.Bundle
import timber.log.Timber

/** A local log of what tracking sends: each event with its parameters, and each user setting. */
class CoreTrackingLogger {
    fun logEvent(eventName: String, bundle: Bundle) {
        val params = bundle.keySet().sorted().joinToString { key -> "$key=${bundle.get(key)}" }
        Timber.tag(TAG).d("event %s {%s}", eventName, params)
    }

    fun logSettings(key: String, value: String?) {
        Timber.tag(TAG).d("setting %s=%s", key, value)
    }

    private companion object {
        const val TAG = "Tracking"
    }
}
