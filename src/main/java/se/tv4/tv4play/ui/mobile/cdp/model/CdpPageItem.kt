/*
 * Defines the closed set of row models a content detail page is built from: headers for a movie,
 * series or sport event, episode and upsell rows, clip panels, similar titles, polls, tabs and a
 * voting message. Each subclass passes its own fixed CdpPageItemType to the base, so callers can
 * branch either on itemType or on the subclass. About half are data classes. The rest are plain
 * classes with hand-written equals, hashCode and toString, which decide exactly which fields make
 * two items equal, including fields declared in the class body rather than the constructor.
 */
package se.tv4.tv4play.ui.mobile.cdp.model

import fi.welnevik.R

import se.tv4.tv4play.domain.model.content.movie.MovieWithCdpContent
import se.tv4.tv4play.domain.model.content.panel.ClipsPanel
import se.tv4.tv4play.domain.model.content.poll.EliminationPollOption
import se.tv4.tv4play.domain.model.content.poll.EliminationPollRules
import se.tv4.tv4play.domain.model.content.poll.PollStatus
import se.tv4.tv4play.domain.model.content.poll.SurveyPollConfiguration
import se.tv4.tv4play.domain.model.content.poll.SurveyPollOption
import se.tv4.tv4play.domain.model.content.recommendation.RecommendedAsset
import se.tv4.tv4play.domain.model.content.series.Episode
import se.tv4.tv4play.domain.model.content.series.Season
import se.tv4.tv4play.domain.model.content.series.SeasonWithEpisodes
import se.tv4.tv4play.domain.model.content.series.SeriesWithCdpContent
import se.tv4.tv4play.domain.model.content.series.SortOrder
import se.tv4.tv4play.domain.model.content.series.UpcomingEpisode
import se.tv4.tv4play.domain.model.content.sport.SportEventWithCdpContent
import se.tv4.tv4play.services.tracking.content.AssetMetaData
import se.tv4.tv4play.services.tracking.content.PanelMetaData
import se.tv4.tv4play.ui.mobile.cdp.viewmodel.CdpPageTab

/**
 * itemType is never supplied by callers; each subclass hard-codes it in its superclass call, so
 * one subclass always maps to one type value.
 */
sealed class CdpPageItem(val itemType: CdpPageItemType) {
    /**
     * isFavorite is a nullable Boolean, so it carries three states, and all three constructor
     * values take part in the generated equals and hashCode.
     */
    data class MovieHeaderItem(
        val movie: MovieWithCdpContent,
        val assetMetaData: AssetMetaData?,
        val isFavorite: Boolean?,
    ) : CdpPageItem(CdpPageItemType.MOVIE_HEADER)

    data class SeriesHeaderItem(
        val series: SeriesWithCdpContent,
        val assetMetaData: AssetMetaData?,
        val isFavorite: Boolean?,
    ) : CdpPageItem(CdpPageItemType.SERIES_HEADER)

    data class SportEventHeaderItem(
        val sportEvent: SportEventWithCdpContent,
        val assetMetaData: AssetMetaData?,
    ) : CdpPageItem(CdpPageItemType.SPORT_EVENT_HEADER)

    /**
     * title is an Int, not text; equality and hashing cover both constructor fields and nothing
     * else.
     */
    class DetailsItem(
        val description: String?,
        val title: Int?,
    ) : CdpPageItem(CdpPageItemType.DETAILS) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is DetailsItem) return false
            return title == other.title && description == other.description
        }

        override fun hashCode(): Int {
            // Nulls hash to 0. With a null title the first step gives 0, so the result is 0 * 31
            // plus the description's hash, which is just the description's hash. With both fields
            // null the hash is 0.
            var result = title?.hashCode() ?: 0
            result = result * 31 + (description?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String = "DetailsItem(title=$title, description=$description)"
    }

    class EpisodeItem(
        val id: String,
        val episode: Episode?,
        val assetMetadata: AssetMetaData? = null,
    ) : CdpPageItem(CdpPageItemType.EPISODE) {
        /**
         * This mutable flag is declared in the body, not the constructor, yet equals and hashCode
         * include it. Flipping it to true makes the item unequal to an otherwise identical item
         * left at the default false, and changes its hash code.
         */
        var descriptionExpanded: Boolean = false

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is EpisodeItem) return false
            // Items with the same id still differ if their episode, metadata or expanded flag
            // differs, because all four fields must match.
            return id == other.id &&
                episode == other.episode &&
                assetMetadata == other.assetMetadata &&
                descriptionExpanded == other.descriptionExpanded
        }

        override fun hashCode(): Int {
            var result = id.hashCode()
            result = result * 31 + (episode?.hashCode() ?: 0)
            result = result * 31 + (assetMetadata?.hashCode() ?: 0)
            result = result * 31 + descriptionExpanded.hashCode()
            return result
        }

        override fun toString(): String =
            "EpisodeItem(id=$id, episode=$episode, assetMetadata=$assetMetadata, descriptionExpanded=$descriptionExpanded)"
    }

    /**
     * The constructor takes a SeasonWithEpisodes but keeps it only in the Season-typed property
     * below. Callers therefore reach just the Season members, though the stored object is the
     * instance that was passed in.
     */
    class EpisodesHeaderItem(
        season: SeasonWithEpisodes,
        val selectButtonEnabled: Boolean,
        val sortOrder: SortOrder?,
    ) : CdpPageItem(CdpPageItemType.EPISODES_HEADER) {
        val season: Season = season

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is EpisodesHeaderItem) return false
            // The season comparison runs that stored object's own equals, so its runtime type
            // decides what counts as the same season.
            return season == other.season &&
                selectButtonEnabled == other.selectButtonEnabled &&
                sortOrder == other.sortOrder
        }

        override fun hashCode(): Int {
            var result = season.hashCode()
            result = result * 31 + selectButtonEnabled.hashCode()
            result = result * 31 + (sortOrder?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String =
            "EpisodesHeaderItem(season=$season, selectButtonEnabled=$selectButtonEnabled, sortOrder=$sortOrder)"
    }

    /**
     * Equality and hashing rest on the season alone. Two loading rows built for equal seasons are
     * therefore equal, whatever else differs between them.
     */
    class EpisodesLoadingMoreItem(season: SeasonWithEpisodes) : CdpPageItem(CdpPageItemType.EPISODE_LOADING_MORE) {
        val season: Season = season

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is EpisodesLoadingMoreItem) return false
            return season == other.season
        }

        override fun hashCode(): Int = season.hashCode()

        override fun toString(): String = "EpisodesLoadingMoreItem(season=$season)"
    }

    /**
     * Unlike the header items, panelMetaData here is non-nullable, so a clips panel row cannot be
     * built without it.
     */
    data class ClipsPanelItem(
        val panel: ClipsPanel,
        val panelMetaData: PanelMetaData,
    ) : CdpPageItem(CdpPageItemType.CLIP_PANEL)

    class UpcomingUpsellEpisodeItem(
        val id: String,
        val upcomingEpisode: UpcomingEpisode,
    ) : CdpPageItem(CdpPageItemType.UPCOMING_UPSELL_EPISODE) {
        /**
         * No constructor parameter sets this, so it is always null. In equals it compares null
         * with null, and in hashCode it adds 0.
         */
        val assetMetadata: AssetMetaData? = null

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is UpcomingUpsellEpisodeItem) return false
            return id == other.id &&
                upcomingEpisode == other.upcomingEpisode &&
                assetMetadata == other.assetMetadata
        }

        override fun hashCode(): Int {
            var result = id.hashCode()
            // Because assetMetadata is always null, the result reduces to (id.hashCode() * 31 +
            // upcomingEpisode.hashCode()) * 31.
            result = result * 31 + upcomingEpisode.hashCode()
            result = result * 31 + (assetMetadata?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String =
            "UpcomingUpsellEpisodeItem(id=$id, upcomingEpisode=$upcomingEpisode, assetMetadata=$assetMetadata)"
    }

    /**
     * episode may be null. Two items with the same id and null episodes are then equal, since
     * their assetMetadata is also always null.
     */
    class UpsellEpisodeItem(
        val id: String,
        val episode: Episode?,
    ) : CdpPageItem(CdpPageItemType.UPSELL_EPISODE) {
        /**
         * Always null for the same reason as in UpcomingUpsellEpisodeItem: it is initialised in
         * the body and never reassigned.
         */
        val assetMetadata: AssetMetaData? = null

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is UpsellEpisodeItem) return false
            return id == other.id &&
                episode == other.episode &&
                assetMetadata == other.assetMetadata
        }

        override fun hashCode(): Int {
            var result = id.hashCode()
            result = result * 31 + (episode?.hashCode() ?: 0)
            result = result * 31 + (assetMetadata?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String =
            "UpsellEpisodeItem(id=$id, episode=$episode, assetMetadata=$assetMetadata)"
    }

    data class SimilarTitlesItem(
        val recommendedAsset: RecommendedAsset,
        val assetMetadata: AssetMetaData?,
    ) : CdpPageItem(CdpPageItemType.SIMILAR_TITLE)

    /**
     * Fifteen constructor properties plus imageUrl feed equality, so any change in text, status,
     * options or selection makes a new, unequal item.
     */
    class SurveyPollItem(
        val pollId: String,
        val status: PollStatus,
        val programLogo: String?,
        val title: String,
        val subtitle: String?,
        val inactiveTitle: String,
        val inactiveSubtitle: String?,
        val resultTitle: String?,
        val resultSubtitle: String?,
        val buttonText: String?,
        val options: List<SurveyPollOption>,
        val color: String?,
        val configuration: SurveyPollConfiguration,
        val selectedPollId: String?,
        val selectedOptionId: String?,
    ) : CdpPageItem(CdpPageItemType.SURVEY_POLL) {
        /**
         * Fixed at null with no way to set it, so it never distinguishes two survey items. It
         * still appears in equals, hashCode and toString.
         */
        val imageUrl: String? = null

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is SurveyPollItem) return false
            // Every field is compared, in the same order the hash below folds them in. options is
            // a List, so the same options in a different order compare unequal.
            return pollId == other.pollId &&
                status == other.status &&
                programLogo == other.programLogo &&
                title == other.title &&
                subtitle == other.subtitle &&
                inactiveTitle == other.inactiveTitle &&
                inactiveSubtitle == other.inactiveSubtitle &&
                resultTitle == other.resultTitle &&
                resultSubtitle == other.resultSubtitle &&
                imageUrl == other.imageUrl &&
                buttonText == other.buttonText &&
                options == other.options &&
                color == other.color &&
                configuration == other.configuration &&
                selectedPollId == other.selectedPollId &&
                selectedOptionId == other.selectedOptionId
        }

        override fun hashCode(): Int {
            // Each step multiplies the running value by 31 and adds the next field's hash, with
            // nullable fields adding 0 when null. Reordering these lines changes the resulting
            // hash for the same data.
            var result = pollId.hashCode()
            result = result * 31 + status.hashCode()
            result = result * 31 + (programLogo?.hashCode() ?: 0)
            result = result * 31 + title.hashCode()
            result = result * 31 + (subtitle?.hashCode() ?: 0)
            result = result * 31 + inactiveTitle.hashCode()
            result = result * 31 + (inactiveSubtitle?.hashCode() ?: 0)
            result = result * 31 + (resultTitle?.hashCode() ?: 0)
            result = result * 31 + (resultSubtitle?.hashCode() ?: 0)
            result = result * 31 + (imageUrl?.hashCode() ?: 0)
            result = result * 31 + (buttonText?.hashCode() ?: 0)
            result = result * 31 + options.hashCode()
            result = result * 31 + (color?.hashCode() ?: 0)
            result = result * 31 + configuration.hashCode()
            result = result * 31 + (selectedPollId?.hashCode() ?: 0)
            result = result * 31 + (selectedOptionId?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String =
            "SurveyPollItem(pollId=$pollId, status=$status, programLogo=$programLogo, title=$title, " +
                "subtitle=$subtitle, inactiveTitle=$inactiveTitle, inactiveSubtitle=$inactiveSubtitle, " +
                "resultTitle=$resultTitle, resultSubtitle=$resultSubtitle, imageUrl=$imageUrl, " +
                "buttonText=$buttonText, options=$options, color=$color, configuration=$configuration, " +
                "selectedPollId=$selectedPollId, selectedOptionId=$selectedOptionId)"
    }

    /**
     * A data class, so all eight constructor values, including maxItemsNumber and the contestants
     * list order, decide equality.
     */
    data class EliminationPollItem(
        val pollId: String,
        val title: String,
        val subtitle: String?,
        val programNid: String,
        val contestants: List<EliminationPollOption>,
        val accentColor: String?,
        val rules: EliminationPollRules,
        val maxItemsNumber: Int,
    ) : CdpPageItem(CdpPageItemType.ELIMINATION_POLL)

    /**
     * selectedTab is a var and is part of equals and hashCode. Changing it in place changes how
     * this item compares and hashes afterwards.
     */
    class TabsItem(
        val tabs: List<CdpPageTab>,
        var selectedTab: CdpPageTab,
    ) : CdpPageItem(CdpPageItemType.TABS) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is TabsItem) return false
            // tabs is compared as a List, so the same tabs in a different order make the items
            // unequal.
            return selectedTab == other.selectedTab && tabs == other.tabs
        }

        override fun hashCode(): Int {
            var result = selectedTab.hashCode()
            result = result * 31 + tabs.hashCode()
            return result
        }

        override fun toString(): String = "TabsItem(selectedTab=$selectedTab, tabs=$tabs)"
    }

    /**
     * Takes no arguments and always holds the same string resource in message. Any two instances
     * are therefore equal and share one hash code.
     */
    class VotingMessageItem : CdpPageItem(CdpPageItemType.VOTING_MESSAGE) {
        val message: Int = R.string.polls__no_active_poll

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is VotingMessageItem) return false
            return message == other.message
        }

        override fun hashCode(): Int = message.hashCode()

        override fun toString(): String = "VotingMessageItem(message=$message)"
    }

    /**
     * Unlike UpcomingUpsellEpisodeItem it has no id, so its generated equality rests only on the
     * upcoming episode.
     */
    data class UpcomingEpisodeItem(
        val upcomingEpisode: UpcomingEpisode,
    ) : CdpPageItem(CdpPageItemType.UPCOMING_EPISODE)
}
