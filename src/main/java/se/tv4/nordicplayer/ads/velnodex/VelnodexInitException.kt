package se.tv4.nordicplayer.ads.velnodex

import com.velnodex.admanagement.Session

/**
 * With a null result the message reads "Velnodex init failed: null".
 */
internal class VelnodexInitException(
    val code: Int,
    val result: Session.SessionResult?,
) : Exception("Velnodex init failed: $result")
