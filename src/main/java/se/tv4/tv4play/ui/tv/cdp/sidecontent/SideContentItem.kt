/*
 * Models each side-content row as a sealed subtype tagged with a fixed SideContentItemType. Most
 * rows are data classes, so list diffing compares their constructor fields. The season upsell and
 * play button write their own equality instead. Button rows carry a mutable onClick that callers
 * assign after construction.
 */
package se.tv4.tv4play.ui.tv.cdp.sidecontent

import fi.welnevik.R
import se.tv4.tv4play.app.networking.UiActionFunction
import se.tv4.tv4play.domain.model.content.misc.DateTime
import se.tv4.tv4play.domain.model.content.parental.ParentalRating
import se.tv4.tv4play.domain.model.content.program.ProgramAssetWithCdpContent

/**
 * Each subclass passes its own constant here, so type identifies the row kind without runtime type
 * checks.
 */
sealed class SideContentItem(val type: SideContentItemType) {

    data class SideContentItemLabel(
        val programAsset: ProgramAssetWithCdpContent,
    ): SideContentItem(SideContentItemType.LABEL)

    data class SideContentItemTitle(
        val title: String,
        val imgUrl: String?,
    ): SideContentItem(SideContentItemType.TITLE)

    data class SideContentItemTextPrimary(val text: String): SideContentItem(
        SideContentItemType.TEXT_PRIMARY,
    )

    data class SideContentItemTextSecondary(val text: String): SideContentItem(
        SideContentItemType.TEXT_SECONDARY,
    )

    data class SideContentItemTextWithSubtitle(
        val title: String,
        val text: String
    ): SideContentItem(
        SideContentItemType.TEXT_WITH_SUBTITLE,
    )

    data class SideContentItemMovieSeriesMetadata(
        val parentalRating: ParentalRating? = null,
        val year: String? = null,
        val genres: String? = null,
        val country: String? = null,
        val numberOfSeasons: String? = null,
        val duration: String? = null,
    ): SideContentItem(
        SideContentItemType.MOVIE_SERIES_METADATA,
    )

    data class SideContentItemSportEventMetadata(
        val league: String?,
        val round: String?,
        val arena: String?,
        val playableFrom: DateTime?
    ): SideContentItem(
        SideContentItemType.SPORT_EVENT_METADATA,
    )

    data class SideContentItemCommentators(val commentators: String): SideContentItem(
        SideContentItemType.COMMENTATORS,
    )

    class SideContentItemSeasonUpsell protected constructor(): SideContentItem(
        SideContentItemType.SEASON_UPSELL,
    ) {
        // The class has no fields, so any two upsell instances count as equal.
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            return other is SideContentItemSeasonUpsell
        }

        // Carries no hashable state, so all instances share one constant hash.
        override fun hashCode(): Int = SideContentItemType.SEASON_UPSELL.name.hashCode()

        override fun toString(): String = "SideContentItemSeasonUpsell(title=null, text=null)"
    }

    data class SideContentItemButton(
        val icon: Int,
        val text: String
    ): SideContentItem(SideContentItemType.BUTTON) {
        /**
         * onClick is declared in the body, so the generated equals, hashCode, copy and toString
         * leave it out. A copy starts with the empty default handler.
         */
        var onClick: () -> Unit = {}
    }

    class SideContentItemPlayButton(
        val progress: Int,
        val text: String
    ): SideContentItem(SideContentItemType.BUTTON_PLAY) {
        /**
         * Every play button gets the same drawable, so icon never makes two instances differ.
         */
        val icon = R.drawable.ic_play_filled
        var onClick: () -> Unit = {}

        /**
         * onClick is not compared, so two play buttons with the same progress and text but
         * different handlers are equal.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is SideContentItemPlayButton) return false
            return icon == other.icon && text == other.text && progress == other.progress
        }

        override fun hashCode(): Int {
            var result = icon.hashCode()
            result = 31 * result + text.hashCode()
            return 31 * result + progress.hashCode()
        }

        override fun toString(): String =
            "SideContentItemPlayButton(icon=$icon, text=$text, progress=$progress)"
    }

    data class SideContentItemCdpText(
        val text: String,
    ): SideContentItem(
        SideContentItemType.LABEL_CDP,
    )

    /**
     * onFocused is a constructor property, so it takes part in the generated equals and hashCode
     * along with the two strings.
     */
    data class SideContentItemSeason(
        val seasonTitle: String,
        val noOfSeasonsText: String,
        val onFocused: UiActionFunction,
    ): SideContentItem(
        SideContentItemType.SEASON,
    )

    /**
     * SideContentDecoration matches view types against these ordinals. Reordering or inserting
     * entries shifts the ordinals, and they must stay in step with what the adapter reports.
     */
    enum class SideContentItemType {
        LABEL, TITLE, TEXT_PRIMARY, TEXT_SECONDARY, TEXT_WITH_SUBTITLE, MOVIE_SERIES_METADATA, SPORT_EVENT_METADATA, COMMENTATORS, BUTTON, BUTTON_PLAY, SEASON, SEASON_UPSELL, LABEL_CDP
    }
}
