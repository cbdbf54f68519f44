package se.tv4.tv4play.ui.mobile.cdp.model

/** Kinds of row on the program page; [viewType] is the adapter's view type. */
enum class CdpPageItemType {
    MOVIE_HEADER,
    SERIES_HEADER,
    SPORT_EVENT_HEADER,
    TABS,
    DETAILS,
    EPISODES_HEADER,
    EPISODE,
    EPISODE_LOADING_MORE,
    UPSELL_EPISODE,
    UPCOMING_EPISODE,
    UPCOMING_UPSELL_EPISODE,
    CLIP_PANEL,
    SIMILAR_TITLE,
    ELIMINATION_POLL,
    SURVEY_POLL,
    VOTING_MESSAGE;

    val viewType: Int get() = ordinal
}
