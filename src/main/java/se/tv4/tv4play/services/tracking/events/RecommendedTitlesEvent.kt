/*
 * Describes two analytics events from the player's recommendations, one for a trailer click and
 * one for playing the next recommended title. Both data classes pass their five nullable fields up
 * to the sealed parent. The parent's final toBundle writes those fields under fixed keys, so the
 * two events differ only in the name that eventName returns.
 */
package se.tv4.tv4play.services.tracking.events

import android.os.Bundle
import se.tv4.tv4play.services.tracking.util.putTruncatedString

sealed class RecommendedTitlesEvent(
    open val pageName: String?,
    open val playerSessionId: String?,
    open val contentMediaId: String?,
    open val contentMediaTitle: String?,
    open val recommendedMediaId: String?
) : AnyEvent {

    /**
     * Marked final so every subclass sends the same five keys. Each value, null or not, goes
     * through putTruncatedString, whatever that helper does with it.
     */
    final override fun toBundle() = Bundle().apply {
        putTruncatedString("page_name", pageName)
        putTruncatedString("player_session_id", playerSessionId)
        putTruncatedString("content_media_id", contentMediaId)
        // The key is content_title rather than content_media_title, so renaming the property does
        // not change what is sent.
        putTruncatedString("content_title", contentMediaTitle)
        putTruncatedString("recommended_media_id", recommendedMediaId)
    }

    data class RecommendedTitlesWatchTrailerEvent(
        override val pageName: String?,
        override val playerSessionId: String?,
        override val contentMediaId: String?,
        override val contentMediaTitle: String?,
        override val recommendedMediaId: String?
    ) : RecommendedTitlesEvent(
        pageName,
        playerSessionId,
        contentMediaId,
        contentMediaTitle,
        recommendedMediaId
    ) {
        override fun eventName(): String = "player_trailer_click"
    }

    data class RecommendedTitlesWatchRecommendationEvent(
        override val pageName: String?,
        override val playerSessionId: String?,
        override val contentMediaId: String?,
        override val contentMediaTitle: String?,
        override val recommendedMediaId: String?
    ) : RecommendedTitlesEvent(
        pageName,
        playerSessionId,
        contentMediaId,
        contentMediaTitle,
        recommendedMediaId,
    ) {
        override fun eventName(): String = "player_end_play_next"
    }
}
