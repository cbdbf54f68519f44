/*
 * Helpers that turn a FallbackPage into displayable rows: a check that any row has items, an image
 * swap per row, and a conversion into titled carousel rows.
 */
package se.tv4.tv4play.domain.model.content.fallback

import android.content.Context
import fi.welnevik.R

fun FallbackPage.containsSomethingToShow(): Boolean {
    // A null row and an empty row both count as empty, so this is true once any of the four rows
    // has an item.
    return !news.isNullOrEmpty() ||
            !programs.isNullOrEmpty() ||
            !sports.isNullOrEmpty() ||
            !channels.isNullOrEmpty()
}

fun FallbackPage.prepareForRendering(): FallbackPage {
    return copy(
        news = news?.map { it.copy(image = R.drawable.news_bg) },
        programs = programs?.map { it.copy(image = R.drawable.programs_bg) },
        sports = sports?.map { it.copy(image = R.drawable.sports_bg) },
        channels = channels?.map {
            it.copy(
                title = null,
                image = when (it.title) {
                    "tv4" -> R.drawable.tv4
                    "channel7" -> R.drawable.kanal7
                    else -> R.drawable.kanal12
                }
            )
        }
    )
}

fun FallbackPage.toCarouselRows(context: Context): List<FallbackPageRow> {
    // Rows are built in the order news, programs, channels, sports, and the channels row reuses
    // the programs background.
    return listOf(
        FallbackPageRow(
            context.getString(R.string.news__title),
            R.drawable.news_bg,
            news?.filter { !it.encoder.isNullOrEmpty() } ?: listOf()
        ),
        FallbackPageRow(
            context.getString(R.string.program_title),
            R.drawable.programs_bg,
            programs?.filter { !it.encoder.isNullOrEmpty() } ?: listOf()
        ),
        FallbackPageRow(
            context.getString(R.string.channels),
            R.drawable.programs_bg,
            channels?.filter { !it.encoder.isNullOrEmpty() } ?: listOf()
        ),
        FallbackPageRow(
            context.getString(R.string.asset__type__sport_event),
            R.drawable.sports_bg,
            sports?.filter { !it.encoder.isNullOrEmpty() } ?: listOf()
        ),
    ).filter {
        // Items without an encoder were already dropped above, so if only sports has encoded
        // items, one row is returned, and if no row does, the list is empty.
        it.items.isNotEmpty()
    }
}
