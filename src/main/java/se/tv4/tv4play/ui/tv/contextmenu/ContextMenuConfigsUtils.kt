/*
 * Maps clips, movies, episodes and series to a ContextMenuConfig of texts plus an OptionsConfig.
 * In every OptionsConfig the play option comes first and the CDP option sixth, and only the third
 * slot, the My List toggle, is ever used among the slots between them. The builders differ in
 * which optional entries they drop: a live clip loses the toggle, an episode never has one, a
 * movie's toggle depends on availability, and the CDP option depends on parentId or seriesId where
 * those are nullable.
 */
package se.tv4.tv4play.ui.tv.contextmenu

import java.util.Calendar
import se.tv4.tv4play.domain.model.content.clip.Clip
import se.tv4.tv4play.domain.model.content.movie.Movie
import se.tv4.tv4play.domain.model.content.series.Episode
import se.tv4.tv4play.domain.model.content.series.Series
import se.tv4.tv4play.ui.common.contextmenu.ContextMenuConfig
import se.tv4.tv4play.ui.common.contextmenu.ContextMenuConfig.OptionsConfig.PlayOptionConfig
import se.tv4.tv4play.ui.common.contextmenu.ContextMenuConfig.TextsConfig
import se.tv4.tv4play.ui.common.contextmenu.toParcelableFavoriteAsset
import se.tv4.tv4play.ui.mobile.cdp.adapter.holders.DeferredValue

/**
 * A live clip gets no My List toggle because takeIf yields null. The CDP option appears only when
 * parentId is set.
 */
fun clipContextMenuConfig(clip: Clip): ContextMenuConfig = with(clip) {
    ContextMenuConfig(
      textsConfig = TextsConfig(title = title, description = description, label = null),
      optionsConfig = ContextMenuConfig.OptionsConfig(
        PlayOptionConfig(id, null, false),
        null,
        ContextMenuConfig.OptionsConfig.ToggleMyListOptionConfig(this
          .toParcelableFavoriteAsset()).takeIf { !video.isLiveContent },
        null,
        null,
        parentId?.let {
            ContextMenuConfig.OptionsConfig.OpenCdpOptionConfig(imageId = null, id = it,
              isNews = isNews)
        }
      )
    )
}

/**
 * The toggle appears only when isAvailableAt returns false for the Calendar supplied by
 * DeferredValue(28). The CDP option is always present, takes the main 16x9 image, and fills isNews
 * from isDownloadable.
 */
fun movieContextMenuConfig(movie: Movie): ContextMenuConfig = with(movie) {
    ContextMenuConfig(
      textsConfig = TextsConfig(title = title, label = null),
      optionsConfig = ContextMenuConfig.OptionsConfig(
        PlayOptionConfig(id, null, false),
        null,
        ContextMenuConfig.OptionsConfig.ToggleMyListOptionConfig(toParcelableFavoriteAsset())
          .takeIf { !isAvailableAt(DeferredValue(28) as () -> Calendar) },
        null,
        null,
        ContextMenuConfig.OptionsConfig.OpenCdpOptionConfig(id = id,
          isNews = isDownloadable, imageId = images.main16x9.url)
      )
    )
}

/**
 * With seriesTitle "Show" and title "Ep 3", the title is "Show" and the subtitle "Ep 3". Without a
 * seriesTitle, the title is "Ep 3" and there is no subtitle. The CDP option opens seriesId and is
 * absent when it is null.
 */
fun episodeContextMenuConfig(episode: Episode): ContextMenuConfig = with(episode) {
    ContextMenuConfig(
      textsConfig = TextsConfig(
        title = seriesTitle ?: title,
        subtitle = if (seriesTitle != null) title else null,
        label = null
      ),
      optionsConfig = ContextMenuConfig.OptionsConfig(PlayOptionConfig(id, null, false), null, null, null, null,
        seriesId?.let {
            ContextMenuConfig.OptionsConfig.OpenCdpOptionConfig(imageId = null, id = it,
              isNews = isNews)
        })
    )
}

/**
 * Only this builder passes true as the play option's third argument. Both the My List toggle and
 * the CDP option are always included.
 */
fun seriesContextMenuConfig(series: Series): ContextMenuConfig = with(series) {
    ContextMenuConfig(textsConfig = TextsConfig(title = title, subtitle = null, label = null),
      optionsConfig = ContextMenuConfig.OptionsConfig(
        PlayOptionConfig(id, null, true), null, ContextMenuConfig.OptionsConfig.ToggleMyListOptionConfig(
        toParcelableFavoriteAsset()
      ), null, null, ContextMenuConfig.OptionsConfig.OpenCdpOptionConfig(id = id, isNews = isDownloadable, imageId = images.main16x9.url)
      ))
}
