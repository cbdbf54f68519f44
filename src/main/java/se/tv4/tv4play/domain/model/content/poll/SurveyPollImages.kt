/*
 * Images of a survey poll: one required 4:3 main image.
 */
package se.tv4.tv4play.domain.model.content.poll

import se.tv4.tv4play.domain.model.content.misc.Image

data class SurveyPollImages(
    val main4x3: Image,
)
