package se.tv4.tv4play.ui.mobile.search.pages

import android.content.Context
import android.graphics.Color
import android.widget.ImageView
import se.tv4.tv4play.domain.model.content.misc.ImageWithMeta
import se.tv4.tv4play.domain.model.content.page.PageImages
import se.tv4.tv4play.ui.common.util.ImageRender

/** The image a page result shows: its 16:9 image, else its 4:3 one. */
internal val PageImages.cover: ImageWithMeta?
    get() = image

/** The image's background colour, for tinting while it loads. */
internal val ImageWithMeta.color: Int?
    get() = backgroundColor?.let(Color::parseColor)

/** Loads a page image; with no URL the view keeps its placeholder, so [fallbackPlaceholder] needs no work here. */
internal fun ImageRender.loadImage(context: Context, imageView: ImageView, imageUrl: String?, fallbackPlaceholder: Boolean): Unit =
    loadImage(context = context, imageView = imageView, url = imageUrl)
