/*
 * Represents a poll option before any results are known; both transformations turn it into a
 * SurveyPollOptionWithResultsImpl that keeps the same id, text and image, and equality and hashing
 * use those three fields.
 */
package se.tv4.tv4play.domain.model.content.poll

class SurveyPollOptionImpl internal constructor(
    override val id: String,
    override val text: String?,
    private val image: SurveyPollOptionImages?,
) : SurveyPollOption {

    override val images: SurveyPollOptionImages?
        get() = image

    /**
     * Any positive vote count marks the user as having voted, so 2 gives true and 0 gives false,
     * while the percentage starts at 0.
     */
    override fun withVotes(votes: Int): SurveyPollOptionWithResultsImpl {
        return SurveyPollOptionWithResultsImpl(
            id = id,
            text = text,
            image = image,
            percentage = 0,
            hasUserVoted = votes > 0
        )
    }

    /**
     * The result always reports no user vote; only a later withVotes on it can set that flag.
     */
    override fun withPercentage(percentage: Int): SurveyPollOptionWithResultsImpl {
        return SurveyPollOptionWithResultsImpl(
            id = id,
            text = text,
            image = image,
            percentage = percentage,
            hasUserVoted = false
        )
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + (text?.hashCode() ?: 0)
        result = 31 * result + (image?.hashCode() ?: 0)
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SurveyPollOptionImpl) return false

        if (id != other.id) return false
        if (text != other.text) return false
        if (image != other.image) return false

        return true
    }

    override fun toString(): String {
        return "SurveyPollOptionImpl(id=$id, text=$text, image=$image)"
    }
}
