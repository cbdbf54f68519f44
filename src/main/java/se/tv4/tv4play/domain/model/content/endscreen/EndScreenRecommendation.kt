package se.tv4.tv4play.domain.model.content.endscreen

/** The end screen's answer for a video: what comes next, or null when the backend offers nothing. */
data class EndScreenRecommendation(
    val nextContent: EndScreenNextContentRecommendation?,
)
