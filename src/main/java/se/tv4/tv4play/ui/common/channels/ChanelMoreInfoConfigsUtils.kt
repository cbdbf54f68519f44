/*
 * Builds the data for a channel's more-info sheet from one EPG item: texts, parental rating,
 * images, and a set of options for play, share, opening a detail page and upsell. The extension
 * function first derives a time range and a play option from the item's start, end and VOD type.
 * It then branches on the type of the attached media to fill the texts and the other options, and
 * falls back to a reduced config built from the item's own fields. The wrapper takes the item as
 * its first argument and forwards to the extension, with its tierName and isLive landing in
 * upsellTier and isLoggedIn. Every upsell option comes from createUpsellOptionConfig.
 */
package se.tv4.tv4play.ui.common.channels

import android.content.Context
import android.text.format.DateUtils
import fi.welnevik.R
import se.tv4.tv4play.domain.model.content.channel.EpgItem
import se.tv4.tv4play.domain.model.content.channel.EpgVodType
import se.tv4.tv4play.domain.model.content.channel.isOnAir
import se.tv4.tv4play.domain.model.content.misc.mediaSynopsis
import se.tv4.tv4play.domain.model.content.movie.Movie
import se.tv4.tv4play.domain.model.content.series.Episode
import se.tv4.tv4play.domain.model.content.sport.SportEvent
import se.tv4.tv4play.domain.util.DateTimeUtils
import se.tv4.tv4play.ui.common.channels.ChannelMoreInfoConfig.OptionsConfig
import se.tv4.tv4play.ui.mobile.share.ShareUrlBuilder

/**
 * The form the channel sheets and panels call, with the EPG item first.
 */
@JvmName("createChannelMoreInfoConfigForEpgItem")
fun createChannelMoreInfoConfig(
    epgItem: EpgItem,
    context: Context,
    channelId: String,
    logoUrl: String?,
    tierName: String?,
    isLive: Boolean
): ChannelMoreInfoConfig = epgItem.createChannelMoreInfoConfig(context, channelId, logoUrl, tierName, isLive)

/**
 * Only the final else branch reads upsellTier and isLoggedIn for its upsell and option choice; the
 * media branches take the tier from the media itself.
 */
fun EpgItem.createChannelMoreInfoConfig(
    context: Context,
    channelId: String,
    channelLogoUrl: String?,
    upsellTier: String?,
    isLoggedIn: Boolean
): ChannelMoreInfoConfig {
    // A range is shown only when both start and end exist, in the shape "start - end" using
    // DateTimeUtils' time format; a missing bound hides the range entirely.
    val timeIndication = if (start != null && end != null) {
        "${DateTimeUtils.formatTime(start.time)} - ${DateTimeUtils.formatTime(end.time)}"
    } else {
        null
    }

    // The when covers each VOD type with no else, so a new enum value will not compile until it
    // gets a case here; any case may still yield null, which hides the play option.
    val optionConfig: OptionsConfig.PlayOptionConfig? = when (vodType) {
        EpgVodType.AVAILABLE -> {
            // Without media there is nothing to play, so an available item with null media gets no
            // play option.
            media?.let {
                OptionsConfig.PlayOptionConfig(
                    it.id,
                    context.getString(R.string.general__play_cta),
                    it.isLive
                )
            }
        }

        EpgVodType.FUTURE -> {
            media?.let {
                // Tells the day (today, tomorrow or a date) and time the item becomes playable
                val availableAt = if (start != null) {
                    // Subtracting one day tests for tomorrow: a start at 10:00 tomorrow minus 24
                    // hours is 10:00 today, so isToday holds and the tomorrow label is used; later
                    // starts fall through to a short date.
                    val day = when {
                        DateUtils.isToday(start.timeInMillis) -> context.getString(R.string.time__today)
                        DateUtils.isToday(start.timeInMillis - DateUtils.DAY_IN_MILLIS) ->
                            context.getString(R.string.time__tomorrow)
                        else ->
                            DateTimeUtils.formatShortDate(start.time)
                    }

                    context.getString(R.string.general__available_at, "$day ${DateTimeUtils.formatTime(start.time)}")
                } else {
                    null
                }

                // A future item is never flagged live here, and without a start time the label
                // falls back to the plain play text.
                OptionsConfig.PlayOptionConfig(
                    it.id,
                    availableAt ?: context.getString(R.string.general__play_cta),
                    false
                )
            }
        }

        EpgVodType.UNAVAILABLE -> {
            // Off-air unavailable items get no play option; on air, the option points at the
            // channel id instead of a media id and carries the logged-in flag in the third
            // position.
            if (isOnAir()) {
                OptionsConfig.PlayOptionConfig(
                    channelId,
                    context.getString(R.string.general__play_cta),
                    isLoggedIn
                )
            } else {
                null
            }
        }
    }

    // Only Episode, Movie and SportEvent media get share, detail-page and upsell options; null or
    // other media reach the else branch.
    return when (media) {
        is Episode -> {

            // The series title is preferred so the sheet names the show rather than the single
            // episode.
            val title = media.seriesTitle ?: media.title

            // listOfNotNull drops the genre line when the series has no genres, while the season
            // and episode line is always added.
            ChannelMoreInfoConfig(
                texts = ChannelMoreInfoConfig.TextsConfig(
                    title = title,
                    timeIndication = timeIndication,
                    synopsis = media.synopsis.mediaSynopsis(),
                    additionalInfo = listOfNotNull(
                        media.seriesGenres?.joinToString(", "),
                        "${media.seasonTitle}, ${context.getString(R.string.general__episode_number, media.episodeNumber)}"
                    )
                ),
                rating = media.parentalRating,
                images = ChannelMoreInfoConfig.ImagesConfig(
                    media.image16x9.url,
                    channelLogoUrl
                ),
                options = OptionsConfig(
                    play = optionConfig,
                    share = ChannelMoreInfoConfig.OptionsConfig.ShareOptionConfig(media.id, media.extendedTitle, ShareUrlBuilder.ShareAssetType.EPISODE),
                    openCdp = media.seriesId?.let {
                        // The detail page targets the series, so an episode without a seriesId
                        // gets no open option.
                        ChannelMoreInfoConfig.OptionsConfig.OpenCdpOptionConfig(null, it, media.isNews)
                    },
                    upsell = if (!media.isLive) {
                        // Upsell is offered only for non-live media and always uses the logged-in
                        // wording with the media's own tier name.
                        createUpsellOptionConfig(context, media.upsell?.tierName, true)
                    } else {
                        null
                    }
                )
            )
        }
        is Movie -> {
            // In additionalInfo, a null production year or duration is dropped, but empty genre or
            // country lists join to empty strings, which listOfNotNull keeps.
            ChannelMoreInfoConfig(
                texts = ChannelMoreInfoConfig.TextsConfig(
                    title = media.title,
                    timeIndication = timeIndication,
                    synopsis = media.synopsis.mediaSynopsis(),
                    additionalInfo = listOfNotNull(
                        media.productionYear,
                        media.genres.joinToString(", "),
                        media.productionCountries.joinToString(", ") { it.name },
                        media.duration?.value
                    )
                ),
                rating = media.parentalRating,
                images = ChannelMoreInfoConfig.ImagesConfig(
                    imageUrl = media.images.main16x9.url,
                    channelLogoUrl
                ),
                options = OptionsConfig(
                    play = optionConfig,
                    share = ChannelMoreInfoConfig.OptionsConfig.ShareOptionConfig(media.id, media.title, ShareUrlBuilder.ShareAssetType.PROGRAM),
                    openCdp = ChannelMoreInfoConfig.OptionsConfig.OpenCdpOptionConfig(null, media.id, media.isDownloadable),
                    upsell = if (!media.isLive) {
                        // Same rule as for episodes: no upsell for live media, logged-in wording,
                        // media tier.
                        createUpsellOptionConfig(context, media.upsell?.tierName, true)
                    } else {
                        null
                    }
                )
            )
        }
        is SportEvent -> with(media) {
            // Sport events carry no rating; any null league, venue, round or sport is left out of
            // the info line.
            ChannelMoreInfoConfig(
                texts = ChannelMoreInfoConfig.TextsConfig(
                    title = title,
                    timeIndication = timeIndication,
                    synopsis = synopsis.mediaSynopsis(),
                    additionalInfo = listOfNotNull(
                        league,
                        if (isStudio) {
                            // A studio broadcast shows the studio label in place of the arena.
                            context.getString(R.string.general__studio)
                        } else {
                            arena
                        },
                        round,
                        sport
                    )
                ),
                rating = null,
                images = ChannelMoreInfoConfig.ImagesConfig(
                    images.main16x9.url,
                    channelLogoUrl
                ),
                options = OptionsConfig(
                    play = optionConfig,
                    share = ChannelMoreInfoConfig.OptionsConfig.ShareOptionConfig(media.id, media.title, ShareUrlBuilder.ShareAssetType.PROGRAM),
                    openCdp = ChannelMoreInfoConfig.OptionsConfig.OpenCdpOptionConfig(null, media.id, media.isDownloadable),
                    upsell = if (!isLive) {
                        createUpsellOptionConfig(context, upsell?.tierName, true)
                    } else {
                        null
                    }
                )
            )
        }
        else -> {
            // Here title, synopsis and banner come from the EPG item itself, and share and
            // detail-page options are never offered.
            ChannelMoreInfoConfig(
                texts = ChannelMoreInfoConfig.TextsConfig(
                    title = title,
                    timeIndication = timeIndication,
                    synopsis = synopsis.mediaSynopsis(),
                    additionalInfo = emptyList()
                ),
                rating = null,
                images = ChannelMoreInfoConfig.ImagesConfig(
                    banner.url,
                    channelLogoUrl
                ),
                options = if (isLoggedIn) {
                    // A logged-in viewer gets only the play option computed above, which may be
                    // null.
                    OptionsConfig(
                        play = optionConfig,
                        share = null,
                        openCdp = null,
                        upsell = null,
                    )
                } else {
                    // A viewer not logged in gets no play option, only an upsell with the caller's
                    // tier name and the logged-out wording.
                    OptionsConfig(
                        play = null,
                        share = null,
                        openCdp = null,
                        upsell = createUpsellOptionConfig(context, upsellTier, false),
                    )
                }
            )
        }
    }
}

/**
 * Picks upsell strings by two independent tests: login state selects the main text and button
 * text, while whether tierName has content selects the alternate text.
 */
fun createUpsellOptionConfig(
    context: Context,
    tierName: String?,
    isLoggedIn: Boolean
): OptionsConfig.UpsellOptionConfig =
    OptionsConfig.UpsellOptionConfig(
        text = if (isLoggedIn) {
            context.getString(R.string.cdp__upsell_banner_logged_in, tierName)
        } else {
            // Not logged in, the main text and the button text use the same string.
            context.getString(R.string.channels__upgrade_desc_logged_out)
        },
        buttonText = if (isLoggedIn) {
            context.getString(R.string.cdp__upsell_banner)
        } else {
            context.getString(R.string.channels__upgrade_desc_logged_out)
        },
        alternateText = if (!tierName.isNullOrBlank()) {
            context.getString(R.string.cdp__upsell_banner_tier)
        } else {
            context.getString(R.string.cdp__upsell_banner)
        },
        alternateTextParam = tierName.orEmpty()
    )
