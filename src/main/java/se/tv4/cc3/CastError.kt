package se.tv4.cc3

import com.google.android.gms.cast.MediaError

/**
 * A media error reported by the receiver.
 */
class CastError(val mediaError: MediaError) {
    override fun toString(): String =
        "CastError { type='${mediaError.type}', reason='${mediaError.reason}', detailedErrorCode='${mediaError.detailedErrorCode}' }"
}
