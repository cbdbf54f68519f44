package fi.welnevik.customviews

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.Shader
import android.graphics.drawable.BitmapDrawable
import android.util.AttributeSet
import android.view.View
import fi.welnevik.R
import common.relativeOffset
import j4.MathUtils

/**
 * A view that shows the part of a background bitmap lying under it, masked with a linear fade.
 * The bitmap comes from the given background drawable or from the background of the background view.
 * Fading orientation and distance are read from the view's attributes.
 */
class FadeIntoBackgroundView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    // We reuse one paint for all the drawing
    private val fadePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        // DST_IN keeps the pixels already on the canvas and scales them by the paint's alpha, so
        // drawing the gradient turns it into a transparency mask over the crop.
        xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)
    }

    var backgroundView: View? = null
        set(backgroundView) {
            if (field == backgroundView) {
                return
            }

            field = backgroundView
            bitmapScreenRect = null

            // Reread the bitmap and render
            updateBitmap()
        }

    var backgroundDrawable: BitmapDrawable? = null
        set(value) {
            if (field == value) {
                return
            }
            field = value
            // Clearing the cached crop makes the next update redraw even when the crop area
            // matches the previous drawable's.
            bitmapScreenRect = null

            // Reread the bitmap and render
            updateBitmap()
        }

    /**
     * Crop area of the last rendered bitmap in bitmap pixels; null makes the next update redraw.
     */
    var bitmapScreenRect: Rect? = null

    /**
     * Orientation of fading.
     */
    private var orientation = 0

    /**
     * The offset from the faded edge where fading should start.
     */
    private var fadeDistance = 0f

    init {
        val array = context.obtainStyledAttributes(attrs, R.styleable.FadeIntoBackgroundView, defStyleAttr, 0)

        try {
            orientation = array.getInteger(R.styleable.FadeIntoBackgroundView_fadeOrientation, 0)
            fadeDistance = array.getDimension(R.styleable.FadeIntoBackgroundView_fadeDistance, 0f)
        } finally {
            array.recycle()
        }

        addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
            // We postpone the update so that we read correct values
            // from the view's width and height
            postUpdateBitmap()
        }
    }

    private fun postUpdateBitmap() {
        post { updateBitmap() }
    }

    private fun updateBitmap() {
        // Nothing is rendered until a background view is set, even with a backgroundDrawable, as
        // its size and position map this view onto the bitmap.
        val backgroundView = backgroundView ?: return

        val sourceBitmap = backgroundDrawable?.bitmap
            ?: (backgroundView.background as? BitmapDrawable)?.bitmap
            ?: return

        val screenWidth = backgroundView.width
        val screenHeight = backgroundView.height

        // Bitmap pixels per background view pixel, e.g. a 2160 px wide bitmap over a 1080 px wide
        // view gives 2.0.
        val bitmapScreenWidth = sourceBitmap.width.toFloat() / screenWidth
        val bitmapScreenHeight = sourceBitmap.height.toFloat() / screenHeight

        // Map this view's position relative to the background view and its size
        // into bitmap coordinates, cropped to the bitmap's bounds.
        // Each axis is scaled with its own ratio.
        val screenLeft = MathUtils.clamp((relativeOffset(this, backgroundView) { it.left } * bitmapScreenWidth).toInt(), 0, sourceBitmap.width)
        val screenTop = MathUtils.clamp((bitmapScreenHeight * relativeOffset(this, backgroundView) { it.top }).toInt(), 0, sourceBitmap.height)
        val screenRectWidth = MathUtils.atMost((measuredWidth * bitmapScreenWidth).toInt(), sourceBitmap.width - screenLeft)
        val screenRectHeight = MathUtils.atMost((measuredHeight * bitmapScreenHeight).toInt(), sourceBitmap.height - screenTop)

        // An empty crop, when this view lies outside the bitmap or is not measured yet, is skipped
        // because createBitmap rejects zero sizes.
        if (screenRectWidth <= 0 || screenRectHeight <= 0) {
            return
        }

        // We save bitmapScreenRect to know if we need to recrop
        val newBitmapRect = Rect(
            screenLeft,
            screenTop,
            screenLeft + screenRectWidth,
            screenTop + screenRectHeight
        )

        if (newBitmapRect == bitmapScreenRect) {
            // Nothing to do here anymore
            return
        }

        bitmapScreenRect = newBitmapRect

        // Crop
        val screenBitmap = Bitmap.createBitmap(
            screenRectWidth,
            screenRectHeight,
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(screenBitmap)
        // Source and destination rectangles have the same size, so this is an unscaled copy of the
        // crop.
        canvas.drawBitmap(
            sourceBitmap,
            newBitmapRect,
            Rect(0, 0, screenRectWidth, screenRectHeight),
            null
        )

        // Fade effect
        val startingAlpha = 255
        val endingAlpha = 0

        // Only the distance for the current orientation is non-zero, and a distance not smaller
        // than the crop falls back to 0. Example: orientation 1 with distance 40 on a 300 px wide
        // crop fades alpha from 255 at x 40 to 0 at x 300.
        val fadeLeft = if (orientation == 1 && fadeDistance < screenRectWidth) fadeDistance else 0f
        val fadingAreaEnd = if (orientation == 3 && fadeDistance < screenRectWidth) fadeDistance else 0f
        val fadeTop = if (orientation == 0 && fadeDistance < screenRectHeight) fadeDistance else 0f
        val fadingAreaBottom = if (orientation == 2 && fadeDistance < screenRectHeight) fadeDistance else 0f

        // Pixels outside the rectangle drawn below are not masked and stay fully visible. Any
        // other orientation leaves no shader, and the paint's opaque default colour keeps the crop
        // unchanged.
        val shader = when (orientation) {
            1 -> {
                LinearGradient(
                    /* x0 */ fadeLeft,
                    /* y0 */ 0f,
                    /* x1 */ screenRectWidth.toFloat(),
                    /* y1 */ 0f,
                    /* color0 */ Color.argb(startingAlpha, 0, 0, 0),
                    /* color1 */ Color.argb(endingAlpha, 0, 0, 0),
                    /* tile */ Shader.TileMode.CLAMP
                )
            }
            0 -> {
                LinearGradient(
                    /* x0 */ 0f,
                    /* y0 */ fadeTop,
                    /* x1 */ 0f,
                    /* y1 */ screenRectHeight.toFloat(),
                    /* color0 */ Color.argb(endingAlpha, 0, 0, 0),
                    /* color1 */ Color.argb(startingAlpha, 0, 0, 0),
                    /* tile */ Shader.TileMode.CLAMP
                )
            }
            3 -> {
                LinearGradient(
                    /* x0 */ 0f,
                    /* y0 */ 0f,
                    /* x1 */ screenRectWidth - fadingAreaEnd,
                    /* y1 */ 0f,
                    /* color0 */ Color.argb(endingAlpha, 0, 0, 0),
                    /* color1 */ Color.argb(startingAlpha, 0, 0, 0),
                    /* tile */ Shader.TileMode.CLAMP
                )
            }
            2 -> {
                LinearGradient(
                    /* x0 */ 0f,
                    /* y0 */ 0f,
                    /* x1 */ 0f,
                    /* y1 */ screenRectHeight - fadingAreaBottom,
                    /* color0 */ Color.argb(startingAlpha, 0, 0, 0),
                    /* color1 */ Color.argb(endingAlpha, 0, 0, 0),
                    /* tile */ Shader.TileMode.CLAMP
                )
            }
            else -> null
        }

        // We've got the shader, let's apply it to the paint
        fadePaint.shader = shader

        // We draw and mask out the relevant part
        canvas.drawRect(
            /* l */ fadeLeft,
            /* t */ fadeTop,
            /* r */ screenBitmap.width - fadingAreaEnd,
            /* b */ screenBitmap.height - fadingAreaBottom,
            /* paint */ fadePaint
        )

        // Finally use the result as this view's background
        background = BitmapDrawable(resources, screenBitmap)
    }

    /**
     * Sets background image of this view; without a bitmap here, the drawable of backgroundView
     * will be used.
     */
    fun setBackgroundImage(bitmapDrawable: BitmapDrawable) {
        backgroundDrawable = bitmapDrawable
    }
}
