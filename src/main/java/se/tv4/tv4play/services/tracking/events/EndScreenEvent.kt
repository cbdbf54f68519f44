/*
 * Describes the end-screen actions a player reports to tracking, one data class per action, all
 * sharing a single bundle layout. Each subclass fixes its page name to the fullscreen player
 * through a secondary constructor and supplies only its own event name. The base toBundle then
 * writes the page name, session id, end title, recommended media id and content media id, each
 * through putTruncatedString. Two of the actions also accept the same four values through a
 * companion invoke.
 */
package se.tv4.tv4play.services.tracking.events

import android.os.Bundle

import se.tv4.tv4play.services.tracking.util.putTruncatedString

/**
 * The constructor values are open so that each data class can redeclare them in its own primary
 * constructor, which puts them in equals, hashCode, toString and copy.
 */
abstract class EndScreenEvent(
    open val playerSessionId: String?,
    open val playerEndTitle: String?,
    open val recommendedMediaId: String?,
    open val contentMediaId: String?
) : AnyEvent {
    /**
     * This is the default for the base class; every subclass overrides it, and toBundle reads
     * whichever override the instance has.
     */
    open val pageName: String? = "/player/fullscreen"

    /**
     * It is final so every end-screen event sends the same five keys in the same order; only
     * eventName differs between subclasses.
     */
    final override fun toBundle(): Bundle {
        return Bundle().apply {
            putTruncatedString("page_name", pageName)
            putTruncatedString("player_session_id", playerSessionId)
            putTruncatedString("player_end_title", playerEndTitle)
            putTruncatedString("recommended_media_id", recommendedMediaId)
            putTruncatedString("content_media_id", contentMediaId)
        }
    }

    // The page name is always the fullscreen player, but it still takes part in equals, hashCode and toString.
    data class EndScreenAutoPlayRecommendationEvent private constructor(
        override val pageName: String?,
        override val playerSessionId: String?,
        override val playerEndTitle: String?,
        override val recommendedMediaId: String?,
        override val contentMediaId: String?
    ) : EndScreenEvent(playerSessionId, playerEndTitle, recommendedMediaId, contentMediaId) {
        /**
         * This is the public way to build the event: it supplies the page name itself, so callers
         * cannot set a different one through the private primary constructor.
         */
        constructor(
            playerSessionId: String?,
            playerEndTitle: String?,
            recommendedMediaId: String?,
            contentMediaId: String?
        ) : this("/player/fullscreen", playerSessionId, playerEndTitle, recommendedMediaId, contentMediaId)

        override fun eventName(): String = "player_end_play_auto"

        companion object {
            // The same event under the argument names the player's end-screen actions use.
            operator fun invoke(contentId: String?, header: String?, recommendedId: String?, origin: String?) =
                EndScreenAutoPlayRecommendationEvent(contentId, header, recommendedId, origin)
        }
    }

    /**
     * It has the same shape as the auto-play event, so for equal arguments the two bundles are
     * identical and only eventName tells them apart.
     */
    data class EndScreenManualPlayRecommendationEvent private constructor(
        override val pageName: String?,
        override val playerSessionId: String?,
        override val playerEndTitle: String?,
        override val recommendedMediaId: String?,
        override val contentMediaId: String?
    ) : EndScreenEvent(playerSessionId, playerEndTitle, recommendedMediaId, contentMediaId) {
        constructor(
            playerSessionId: String?,
            playerEndTitle: String?,
            recommendedMediaId: String?,
            contentMediaId: String?
        ) : this("/player/fullscreen", playerSessionId, playerEndTitle, recommendedMediaId, contentMediaId)

        override fun eventName(): String = "player_end_play_next"

        companion object {
            // The same event under the argument names the player's end-screen actions use.
            operator fun invoke(contentId: String?, header: String?, recommendedId: String?, origin: String?) =
                EndScreenManualPlayRecommendationEvent(contentId, header, recommendedId, origin)
        }
    }

    /**
     * Unlike the two play events it has no companion invoke, so only the four-argument constructor
     * creates it.
     */
    data class EndScreenOpenSimilarTitlesEvent private constructor(
        override val pageName: String?,
        override val playerSessionId: String?,
        override val playerEndTitle: String?,
        override val recommendedMediaId: String?,
        override val contentMediaId: String?
    ) : EndScreenEvent(playerSessionId, playerEndTitle, recommendedMediaId, contentMediaId) {
        constructor(
            playerSessionId: String?,
            playerEndTitle: String?,
            recommendedMediaId: String?,
            contentMediaId: String?
        ) : this("/player/fullscreen", playerSessionId, playerEndTitle, recommendedMediaId, contentMediaId)

        override fun eventName(): String = "player_end_see_similars"
    }

    data class EndScreenWatchCreditsEvent private constructor(
        override val pageName: String?,
        override val playerSessionId: String?,
        override val playerEndTitle: String?,
        override val recommendedMediaId: String?,
        override val contentMediaId: String?
    ) : EndScreenEvent(playerSessionId, playerEndTitle, recommendedMediaId, contentMediaId) {
        constructor(
            playerSessionId: String?,
            playerEndTitle: String?,
            recommendedMediaId: String?,
            contentMediaId: String?
        ) : this("/player/fullscreen", playerSessionId, playerEndTitle, recommendedMediaId, contentMediaId)

        override fun eventName(): String = "player_end_watch_credits"
    }
}
