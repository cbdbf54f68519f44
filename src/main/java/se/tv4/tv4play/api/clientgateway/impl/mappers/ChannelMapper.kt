/*
 * Maps channel, channel type and EPG item GraphQL fragments into domain models. toChannel builds
 * its EPG list by calling toEpgItem on each entry. toEpgItem picks at most one playable asset from
 * the item's media references. Both enum conversions send the generated UNKNOWN__ constant to the
 * domain UNKNOWN.
 */
package se.tv4.tv4play.api.clientgateway.impl.mappers

import se.tv4.tv4play.domain.model.content.channel.BasicChannel
import se.tv4.tv4play.domain.model.content.channel.Channel
import se.tv4.tv4play.domain.model.content.channel.ChannelType
import se.tv4.tv4play.domain.model.content.channel.EpgItem
import se.tv4.tv4play.domain.model.content.channel.EpgItemType
import se.tv4.tv4play.domain.model.content.misc.ImageImpl
import se.tv4.tv4play.domain.model.content.misc.Synopsis
import se.tv4.tv4play.domain.model.content.misc.Upsell
import se.tv4.tv4play.domain.model.content.playable.PlayableAsset
import se.tv4.tv4play.domain.util.DateTimeUtils
import se.tv4.tv4play.gatewayapi.graphql.fragment.BasicChannel as BasicChannelDto
import se.tv4.tv4play.gatewayapi.graphql.fragment.Channel as ChannelDto
import se.tv4.tv4play.gatewayapi.graphql.fragment.EpgItem as EpgItemDto
import se.tv4.tv4play.gatewayapi.graphql.type.ChannelType as ChannelTypeDto
import se.tv4.tv4play.gatewayapi.graphql.type.EpgItemType as EpgItemTypeDto

/**
 * The tier name falls back to an empty string when the DTO has no upsell. The last argument is the
 * negation of hasUpsellContent on an Upsell built from the tier id, tier name and label text, each
 * of which is null when upsell is absent.
 */
fun BasicChannelDto.toBasicChannel(): BasicChannel {
    val dto = this
    val upsell = dto.upsell
    return BasicChannel(
        dto.id,
        dto.images.logo?.image?.toImageImpl(),
        upsell?.tierName ?: "",
        !Upsell(upsell?.tierId, upsell?.tierName, upsell?.labelText).hasUpsellContent(),
    )
}

/**
 * The logo is optional, but the 16x9 main image must be
 * present.
 */
fun ChannelDto.toChannel(): Channel {
    val dto = this
    val images = dto.images
    // The upsell fields are passed one by one to toUpsell, and each is null when the DTO carries
    // no upsell block.
    val upsell = dto.upsell
    return Channel(
        dto.id,
        dto.title,
        dto.description,
        dto.tagline,
        dto.type.toChannelType(),
        dto.access.hasAccess,
        images.logo?.image?.toImageImpl(),
        images.main16x9.imageWithMeta.toImageWithMeta(),
        dto.epg.map { epg -> epg.epgItem.toEpgItem() },
        toUpsell(upsell?.tierId, upsell?.tierName, upsell?.labelText),
    )
}

/**
 * The when lists every constant and has no else branch, so a new constant in the generated enum
 * stops this from compiling until it is mapped here.
 */
fun ChannelTypeDto.toChannelType(): ChannelType =
    when (this) {
        ChannelTypeDto.STANDARD -> ChannelType.STANDARD
        ChannelTypeDto.VIRTUAL -> ChannelType.VIRTUAL
        ChannelTypeDto.UNKNOWN__ -> ChannelType.UNKNOWN
    }

fun EpgItemDto.toEpgItem(): EpgItem {
    val dto = this
    val media = dto.media
    // Each safe-call chain is non-null only when the media is that kind of reference, and a null
    // media leaves all three null.
    val sportEvent = media?.onEpgItemSportEventReference?.sportEvent?.sportEvent
    val episode = media?.onEpgItemEpisodeReference?.episode?.episode
    val movie = media?.onEpgItemMovieReference?.movie?.movie
    val asset: PlayableAsset? =
        when {
            sportEvent != null -> sportEvent.toSportEventImpl()
            episode != null -> episode.toEpisode()
            movie != null -> movie.toMovieImpl()
            else -> null
        }
    // The main synopsis text uses medium, then short, then brief, then an empty string; for
    // example, a null medium and a short of "Live" gives "Live". The long text falls back to
    // extended.
    val synopsis = dto.synopsis.epgSynopsis
    return EpgItem(
        // The EPG item carries no id of its own; its start time identifies it within the channel.
        dto.start,
        dto.title,
        Synopsis(synopsis.medium ?: synopsis.short ?: synopsis.brief ?: "", synopsis.brief, synopsis.long ?: synopsis.extended),
        DateTimeUtils.parseCalendar(dto.start),
        DateTimeUtils.parseCalendar(dto.end),
        when (dto.type) {
            // This follows the same mapping as toChannelType, with UNKNOWN__ becoming UNKNOWN. The
            // main image source falls back to an empty string when the image is missing.
            EpgItemTypeDto.LIVE -> EpgItemType.LIVE
            EpgItemTypeDto.RECORDED -> EpgItemType.RECORDED
            EpgItemTypeDto.UNKNOWN__ -> EpgItemType.UNKNOWN
        },
        ImageImpl(dto.images.main16x9?.image?.source.orEmpty()),
        asset,
    )
}
