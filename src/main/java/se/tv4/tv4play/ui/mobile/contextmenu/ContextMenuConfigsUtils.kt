/*
 * Builds the ContextMenuConfig for a clip, movie, episode or series by pairing display texts with
 * menu options. ContextMenuActionListener later reads the ids these options carry.
 * PlayOptionConfig's id goes to playAsset, ShareOptionConfig's type and id go to buildShareUrl,
 * and OpenCdpOptionConfig's id goes to CdpLauncher.launch. Options can be null, and which ones are
 * null depends on the asset type and, for clips and movies, on the asset's state.
 */
package se.tv4.tv4play.ui.mobile.contextmenu

import java.util.Calendar
import se.tv4.tv4play.domain.model.content.clip.Clip
import se.tv4.tv4play.domain.model.content.movie.Movie
import se.tv4.tv4play.domain.model.content.series.Episode
import se.tv4.tv4play.domain.model.content.series.Series
import se.tv4.tv4play.ui.common.contextmenu.ContextMenuConfig
import se.tv4.tv4play.ui.common.contextmenu.createAssetDetailsConfig
import se.tv4.tv4play.ui.common.contextmenu.toParcelableFavoriteAsset
import se.tv4.tv4play.ui.mobile.cdp.adapter.holders.DeferredValue
import se.tv4.tv4play.ui.mobile.share.ShareUrlBuilder

fun clipToContextMenuConfig(clip: Clip): ContextMenuConfig {
	val video = clip.video
	val assetDetails = createAssetDetailsConfig(video.duration, clip.playableFrom)
	val texts = ContextMenuConfig.TextsConfig(
		title = clip.title,
		subtitle = clip.parentTitle,
		description = clip.description,
		assetDetails = assetDetails
	)
	val playOption = ContextMenuConfig.OptionsConfig.PlayOptionConfig(
		id = clip.id,
		title = clip.title,
		playEpisodes = false
	)
	val shareOption = ContextMenuConfig.OptionsConfig.ShareOptionConfig(
		id = clip.id,
		type = ShareUrlBuilder.ShareAssetType.CLIP,
		title = clip.title,
		contentDescription = clip.title
	)
	val toggleMyListOption = ContextMenuConfig.OptionsConfig.ToggleMyListOptionConfig(
		asset = clip.toParcelableFavoriteAsset()
	)
	// This opens the parent's page, not the clip's own, and a clip with no parentId gets no CDP
	// option.
	val openCdpOption = clip.parentId?.let {
		ContextMenuConfig.OptionsConfig.OpenCdpOptionConfig(
			id = it,
			isNews = clip.isNews,
			imageId = null
		)
	}

	// The two unnamed nulls fill OptionsConfig's fourth and fifth parameters, which none of these
	// builders set. The my-list toggle is left out for live content.
	val options = ContextMenuConfig.OptionsConfig(
		play = playOption,
		share = shareOption,
		toggleMyList = if (!video.isLiveContent) toggleMyListOption else null,
		null,
		null,
		openCdp = openCdpOption
	)

	return ContextMenuConfig(textsConfig = texts, optionsConfig = options)
}

fun movieToContextMenuConfig(movie: Movie): ContextMenuConfig {
	// Movie texts carry only a title and asset details, with no subtitle or description.
	val texts = ContextMenuConfig.TextsConfig(
		title = movie.title,
		assetDetails = createAssetDetailsConfig(movie.duration, movie.availableFrom)
	)
	val playOption = ContextMenuConfig.OptionsConfig.PlayOptionConfig(
		id = movie.id,
		title = movie.title,
		playEpisodes = false
	)
	val shareOption = ContextMenuConfig.OptionsConfig.ShareOptionConfig(
		id = movie.id,
		type = ShareUrlBuilder.ShareAssetType.PROGRAM,
		title = movie.title,
		contentDescription = movie.title
	)
	val toggleMyListOption = ContextMenuConfig.OptionsConfig.ToggleMyListOptionConfig(
		asset = movie.toParcelableFavoriteAsset()
	)
	// This targets the movie's own id, whereas clips and episodes point at their parent.
	val openCdpOption = ContextMenuConfig.OptionsConfig.OpenCdpOptionConfig(
		id = movie.id,
		isNews = movie.isDownloadable,
		imageId = null
	)

	// The toggle is included only when isAvailableAt returns false for the time supplier passed
	// in.
	val options = ContextMenuConfig.OptionsConfig(
		play = playOption,
		share = shareOption,
		toggleMyList = if (!movie.isAvailableAt(DeferredValue(6) as () -> Calendar)) toggleMyListOption else null,
		null,
		null,
		openCdp = openCdpOption
	)

	return ContextMenuConfig(textsConfig = texts, optionsConfig = options)
}

fun episodeToContextMenuConfig(episode: Episode): ContextMenuConfig {
	val texts = ContextMenuConfig.TextsConfig(
		title = episode.title,
		subtitle = episode.seriesTitle,
		assetDetails = createAssetDetailsConfig(episode.duration, episode.playableFrom)
	)
	val playOption = ContextMenuConfig.OptionsConfig.PlayOptionConfig(
		id = episode.id,
		title = episode.title,
		playEpisodes = false
	)
	val shareOption = ContextMenuConfig.OptionsConfig.ShareOptionConfig(
		id = episode.id,
		type = ShareUrlBuilder.ShareAssetType.EPISODE,
		title = episode.title,
		contentDescription = episode.title
	)
	// This points at the episode's series, and an episode without a seriesId gets no CDP option.
	val openCdpOption = episode.seriesId?.let {
		ContextMenuConfig.OptionsConfig.OpenCdpOptionConfig(
			id = it,
			isNews = episode.isNews,
			imageId = null
		)
	}

	// Episodes never get a my-list toggle, because the third parameter is always null here.
	val options = ContextMenuConfig.OptionsConfig(
		play = playOption,
		share = shareOption,
		null,
		null,
		null,
		openCdp = openCdpOption
	)

	return ContextMenuConfig(textsConfig = texts, optionsConfig = options)
}

fun seriesToContextMenuConfig(series: Series): ContextMenuConfig {
	// Series have no asset details, so createAssetDetailsConfig is not called.
	val texts = ContextMenuConfig.TextsConfig(
		title = series.title,
		assetDetails = null
	)
	// playEpisodes is true only for series, and the other three builders pass false.
	val playOption = ContextMenuConfig.OptionsConfig.PlayOptionConfig(
		id = series.id,
		title = series.title,
		playEpisodes = true
	)
	val shareOption = ContextMenuConfig.OptionsConfig.ShareOptionConfig(
		id = series.id,
		type = ShareUrlBuilder.ShareAssetType.PROGRAM,
		title = series.title,
		contentDescription = series.title
	)
	val toggleMyListOption = ContextMenuConfig.OptionsConfig.ToggleMyListOptionConfig(
		asset = series.toParcelableFavoriteAsset()
	)
	val openCdpOption = ContextMenuConfig.OptionsConfig.OpenCdpOptionConfig(
		id = series.id,
		isNews = series.isDownloadable,
		imageId = null
	)

	// The series toggle is unconditional, unlike the clip and movie toggles.
	val options = ContextMenuConfig.OptionsConfig(
		play = playOption,
		share = shareOption,
		toggleMyList = toggleMyListOption,
		null,
		null,
		openCdp = openCdpOption
	)

	return ContextMenuConfig(textsConfig = texts, optionsConfig = options)
}
