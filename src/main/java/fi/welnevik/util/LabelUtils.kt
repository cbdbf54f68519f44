package fi.welnevik.util

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import fi.welnevik.Application
import fi.welnevik.R
import fi.welnevik.domain.Label
import fi.welnevik.domain.LabelPosition
import fi.welnevik.domain.LabelSet
import fi.welnevik.domain.Video

/** Colour parsing of the older app's content data, and the labels drawn over its tiles. */
object LabelUtils {
    /** The colour of a hex string such as "#1a2b3c" or "1a2b3c"; null when it is no colour. */
    @JvmStatic
    fun parseColor(hex: String): Int? = try {
        Color.parseColor(if (hex.startsWith("#")) hex else "#$hex")
    } catch (e: IllegalArgumentException) {
        null
    }

    /** A video on air now gets the live label. */
    @JvmStatic
    fun shouldShowLabel(video: Video?): Boolean = video != null && video.isBroadcastingNow

    /** The live label's text for a video on air now; null for any other. */
    @JvmStatic
    fun getLabelText(video: Video?): String? =
        if (shouldShowLabel(video)) Application.getAppContext().getString(R.string.labels__live) else null

    /** The label of a live broadcast: its start time while it is ahead, else the live label. */
    @JvmStatic
    fun getLabelTitle(context: Context, video: Video): String {
        val start = video.liveBroadcastTime
        return if (start != null && start.isAfterNow) {
            context.getString(R.string.welnevik_label_starts_at, start.toString("HH:mm"))
        } else {
            context.getString(R.string.labels__live)
        }
    }

    /** Shows text in the label view, or hides the view for null. */
    @JvmStatic
    fun showLabel(view: TextView, text: String?) {
        view.text = text ?: ""
        view.visibility = if (text == null) View.GONE else View.VISIBLE
    }

    /** Hides the label view and drops its text and colours, for a reused tile. */
    @JvmStatic
    fun clearLabel(view: TextView) {
        view.text = ""
        view.background = null
        view.visibility = View.GONE
    }

    /** A label set of one label in the given colours. */
    @JvmStatic
    fun createLabelSet(
        context: Context,
        position: LabelPosition,
        text: String,
        @ColorRes color: Int,
        @ColorRes textColor: Int,
        internal: Boolean
    ): LabelSet {
        val label = Label()
        label.position = position
        label.text = text
        label.color = toHex(ContextCompat.getColor(context, color))
        label.textColor = toHex(ContextCompat.getColor(context, textColor))
        label.internal = internal
        return LabelSet().apply { normal = label }
    }

    /** Draws the label in the view: its text on its colour; no label (or no text) hides the view. */
    @JvmStatic
    fun applyLabelStyle(view: TextView?, label: Label?, context: Context) {
        if (view == null) return
        if (label == null || label.text.isNullOrEmpty()) {
            clearLabel(view)
            return
        }
        view.text = label.text
        view.setBackgroundColor(label.color?.let { parseColor(it) }
            ?: ContextCompat.getColor(context, R.color.brand_color_black))
        view.setTextColor(label.textColor?.let { parseColor(it) }
            ?: ContextCompat.getColor(context, R.color.brand_color_white))
        view.visibility = View.VISIBLE
    }

    /**
     * The sets that have a label to show in the tile's size (the large one in a wide promotion);
     * the app's own labels only with includeInternal, and labels without text only with includeEmpty.
     */
    @JvmStatic
    fun filterLabels(
        context: Context,
        labelSets: List<LabelSet>?,
        video: Video?,
        widePromotion: Boolean,
        includeInternal: Boolean,
        includeEmpty: Boolean
    ): List<LabelSet> = labelSets.orEmpty().filter { set ->
        val label = labelOf(set, widePromotion) ?: return@filter false
        (includeInternal || !label.internal) && (includeEmpty || !label.text.isNullOrEmpty())
    }

    /** Draws each set's label in the view at its position: top, middle (centre) or bottom. */
    @JvmStatic
    fun applyLabelSets(
        top: TextView?,
        middle: TextView?,
        bottom: TextView?,
        labelSets: List<LabelSet>,
        widePromotion: Boolean,
        context: Context
    ) {
        for (set in labelSets) {
            val label = labelOf(set, widePromotion) ?: continue
            val view = when (label.position) {
                LabelPosition.TOP_LEFT, LabelPosition.TOP_RIGHT -> top
                LabelPosition.CENTER -> middle
                LabelPosition.BOTTOM_LEFT, LabelPosition.BOTTOM_RIGHT -> bottom
                else -> null
            }
            applyLabelStyle(view, label, context)
        }
    }

    private fun labelOf(set: LabelSet?, widePromotion: Boolean): Label? =
        if (widePromotion && set?.large != null) set.large else set?.normal

    private fun toHex(color: Int): String = String.format("#%08X", color)
}
