/*
 * Holds the square image of a poll option and gives the holder value equality: equals, hashCode
 * and toString all rest on that one image alone.
 */
package se.tv4.tv4play.domain.model.content.poll

import se.tv4.tv4play.domain.model.content.misc.Image
import se.tv4.tv4play.domain.model.content.misc.ImageImpl

/**
 * Takes the concrete image but exposes it only as Image.
 */
class SurveyPollOptionImages internal constructor(option1x1: ImageImpl) {
    val option1x1Image: Image = option1x1

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SurveyPollOptionImages) return false

        if (option1x1Image != other.option1x1Image) return false

        return true
    }

    override fun hashCode(): Int {
        return option1x1Image.hashCode()
    }

    override fun toString(): String {
        return "SurveyPollOptionImages(option1x1=$option1x1Image)"
    }
}
