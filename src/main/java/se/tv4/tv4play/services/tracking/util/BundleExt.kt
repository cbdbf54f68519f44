package se.tv4.tv4play.services.tracking.util

import android.os.Bundle

// Stores at most the first 100 characters; null or empty values are skipped.
fun Bundle.putTruncatedString(key: String, value: String?) {
    // A 150-character value is stored as its first 100 characters.
    value.orEmpty().take(100).takeIf { it.isNotEmpty() }?.let {
        putString(key, it)
    }
}

/**
 * True is stored as 1L and false as 0L. Null stores nothing.
 */
fun Bundle.putBooleanAsLong(key: String, value: Boolean?) {
    value?.let {
        putLong(key, (if (value) 1 else 0).toLong())
    }
}

/**
 * Null stores nothing, so the key stays absent.
 */
fun Bundle.putIntegerAsLong(key: String, value: Int?) {
    value?.let {
        putLong(key, value.toLong())
    }
}
