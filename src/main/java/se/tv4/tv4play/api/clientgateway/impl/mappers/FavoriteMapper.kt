package se.tv4.tv4play.api.clientgateway.impl.mappers

import se.tv4.tv4play.domain.model.content.favorite.FavoriteAsset
import se.tv4.tv4play.domain.model.content.favorite.FavoriteType
import se.tv4.tv4play.gatewayapi.graphql.fragment.Favorite

/**
 * A favorite of a kind the client does not list throws UnsupportedOperationException.
 */
fun Favorite.toDomainFavorite(): FavoriteAsset =
    onFavoriteMovieItem?.movie?.movie?.toMovieImpl()
        ?: onFavoriteSeriesItem?.series?.series?.toSeriesImpl()
        ?: onFavoriteClipItem?.clip?.clip?.toClip()
        ?: throw UnsupportedOperationException("Unsupported favorite $__typename")

/**
 * The when lists every domain kind and has no else, so a new FavoriteType will not compile until
 * it gets a branch here.
 */
fun FavoriteType.toGatewayFavoriteType(): se.tv4.tv4play.gatewayapi.graphql.type.FavoriteType =
    when (this) {
        FavoriteType.SERIES -> se.tv4.tv4play.gatewayapi.graphql.type.FavoriteType.SERIES
        FavoriteType.MOVIE -> se.tv4.tv4play.gatewayapi.graphql.type.FavoriteType.MOVIE
        FavoriteType.CLIP -> se.tv4.tv4play.gatewayapi.graphql.type.FavoriteType.CLIP
    }
