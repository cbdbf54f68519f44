// Stand-in for the NPAW plugin SDK (not served by any registry here): only the members this app calls.
package com.npaw.media3.exoplayer

import android.media.MediaCodec.CryptoException

/** Names of the MediaCodec.CryptoException error codes, for error reports. */
enum class MediaDrmErrorCodes(val errorCode: Int) {
    ERROR_NO_KEY(CryptoException.ERROR_NO_KEY),
    ERROR_KEY_EXPIRED(CryptoException.ERROR_KEY_EXPIRED),
    ERROR_RESOURCE_BUSY(CryptoException.ERROR_RESOURCE_BUSY),
    ERROR_INSUFFICIENT_OUTPUT_PROTECTION(CryptoException.ERROR_INSUFFICIENT_OUTPUT_PROTECTION),
    ERROR_SESSION_NOT_OPENED(CryptoException.ERROR_SESSION_NOT_OPENED),
    ERROR_UNSUPPORTED_OPERATION(CryptoException.ERROR_UNSUPPORTED_OPERATION),
    ERROR_INSUFFICIENT_SECURITY(CryptoException.ERROR_INSUFFICIENT_SECURITY),
    ERROR_FRAME_TOO_LARGE(CryptoException.ERROR_FRAME_TOO_LARGE),
    ERROR_LOST_STATE(CryptoException.ERROR_LOST_STATE),
}
