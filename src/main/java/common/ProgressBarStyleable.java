package common;

import fi.welnevik.R;

/**
 * The attribute arrays the older app's custom views read by index (each sorted by attribute id, the order the
 * ids are fixed in, see res/values/welnevik_oldcore.xml).
 */
public final class ProgressBarStyleable {
    /** ImageTextButton: 0 its image, 1 its text. */
    public static final int[] imageTextButtonAttrs = {android.R.attr.src, android.R.attr.text};

    /** BubbleView: colour, corner radius, shadow colour, shadow offset, content padding, shadow radius,
     * arrow at top, arrow offset, arrow height. */
    public static final int[] bubbleViewAttrs = {R.attr.bubbleColor, R.attr.bubbleCornerRadius,
            R.attr.bubbleShadowColor, R.attr.bubbleShadowOffsetY, R.attr.bubbleContentPadding,
            R.attr.bubbleShadowRadius, R.attr.bubbleArrowAtTop, R.attr.bubbleArrowOffset, R.attr.bubbleArrowHeight};

    /** MatchContentHeightConstraintLayout: the share of its content's height it takes. */
    public static final int[] matchContentHeightAttrs = {R.attr.contentHeightRatio};

    /** PreviewPlayer: whether it plays muted. */
    public static final int[] previewPlayerAttrs = {R.attr.previewMuted};

    /** VideoProgressBar: 0 rounded ends, 1 a plain background. */
    public static final int[] videoProgressBarAttrs = {R.attr.progressRounded, R.attr.progressPlainBackground};

    private ProgressBarStyleable() {
    }
}
