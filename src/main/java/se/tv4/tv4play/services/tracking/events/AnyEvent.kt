/*
 * Contract for tracking events: a nullable event name and a Bundle of parameters.
 */
package se.tv4.tv4play.services.tracking.events

import android.os.Bundle

interface AnyEvent {
    fun eventName(): String?

    fun toBundle(): Bundle
}
