/*
 * Builds player page paths. A null slug gives "/player/".
 */
package se.tv4.tv4play.services.tracking.util

object TrackingPageNames {
    fun playerPath(titleSlug: String?): String = "/player/${titleSlug.orEmpty()}"
}
