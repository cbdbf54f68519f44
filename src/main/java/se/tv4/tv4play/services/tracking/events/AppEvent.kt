/*
 * App lifecycle and campaign events, each with a fixed event name; only the campaign event fills
 * its Bundle, while all the others return an empty one.
 */
package se.tv4.tv4play.services.tracking.events

import android.os.Bundle
import se.tv4.tv4play.services.tracking.util.putTruncatedString

sealed class AppEvent : AnyEvent {
    data object AppOpenEvent : AppEvent() {
        override fun eventName(): String {
            return "app_open"
        }

        override fun toBundle(): Bundle {
            return Bundle()
        }
    }

    /**
     * Differs from AppOpenEvent only by its event name; both bundles are empty.
     */
    data object AppLaunchEvent : AppEvent() {
        override fun eventName(): String {
            return "app_launch"
        }

        override fun toBundle(): Bundle {
            return Bundle()
        }
    }

    /**
     * @property pushId The push id.
     * @property pushInstanceId The push instance id.
     */
    data class AppOpenFromPushEvent(
        val pushId: String,
        val pushInstanceId: String,
    ) : AppEvent() {
        /**
         * pushId and pushInstanceId are held by the event but are not put in its bundle, which
         * stays empty.
         */
        override fun eventName(): String {
            return "app_open_from_push"
        }

        override fun toBundle(): Bundle {
            return Bundle()
        }
    }

    /**
     * Carries the campaign's UTM parameters.
     */
    data class AppCampaignEvent(
        val utmParameters: UtmParameters,
    ) : AppEvent() {
        override fun eventName(): String {
            return "campaign_details"
        }

        /**
         * Each UTM field goes under its own key through putTruncatedString, giving the keys
         * source, campaign, medium, term and content.
         */
        override fun toBundle(): Bundle {
            return Bundle().apply {
                putTruncatedString("source", utmParameters.source)
                putTruncatedString("campaign", utmParameters.campaign)
                putTruncatedString("medium", utmParameters.medium)
                putTruncatedString("term", utmParameters.term)
                putTruncatedString("content", utmParameters.content)
            }
        }
    }
}
