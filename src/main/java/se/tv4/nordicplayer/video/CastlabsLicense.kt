/*
 * Holds a license URL together with its token as one immutable value.
 */
package se.tv4.nordicplayer.video

data class CastlabsLicense(val url: String, val token: String)
