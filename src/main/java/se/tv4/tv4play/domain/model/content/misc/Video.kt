/*
 * Groups a video's id, live flag, duration and access flag into one immutable value.
 */
package se.tv4.tv4play.domain.model.content.misc

data class Video(
    val id: String,
    val isLiveContent: Boolean,
    val duration: Duration,
    val hasAccess: Boolean
)
