/*
 * ConstraintLayout that paints its own background as a rounded bubble with a triangular arrow on
 * its top or bottom edge. initAttributes reads the styled dimensions once and sets up a filled
 * paint with a shadow. It also pads the content so children sit inside the bubble, clear of shadow
 * and arrow. When layout changes the bounds, updateBubbleBackground rebuilds the path, renders it
 * into a bitmap of the view's size and sets that as the background. lastWidth and lastHeight skip
 * the rebuild when the size has not changed.
 */
package fi.welnevik.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import common.ProgressBarStyleable;

/**
 * View that draws a bubble shape with an arrow as its background.
 *
 * The shape is built using a Path, which is then rendered to a bitmap used as background.
 */
public class BubbleView extends ConstraintLayout {

    private final Paint paint = new Paint();

    private float cornerRadius = 0;
    private float shadowRadius = 0;
    private float shadowOffsetY = 0;
    private float contentPadding = 0;
    private float arrowHeight = 0;
    private boolean arrowAtTop = false;
    /**
     * -1 means no offset and a centered arrow. A value of 0 or more places the arrow that many
     * pixels left of the bubble's right edge.
     */
    private float arrowOffset = -1;

    /**
     * Size of the last rendered bitmap. It stays 0 until the first rebuild and is read by
     * getTriangleXPositionFromRight.
     */
    private int lastWidth = 0;
    private int lastHeight = 0;

    public BubbleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs, 0);
    }

    private void initAttributes(@Nullable AttributeSet attrs, int defStyleAttr) {
        this.setWillNotDraw(false);
        // Attributes are read by index into ProgressBarStyleable.bubbleViewAttrs, so the indices
        // below must follow that array's order.
        TypedArray a = this.getContext().obtainStyledAttributes(
            attrs, ProgressBarStyleable.bubbleViewAttrs, defStyleAttr, 0);
        int bgColor = Color.BLACK;
        int shadowColor = Color.BLACK;

        try {
            bgColor = a.getColor(0, Color.BLACK);
            shadowColor = a.getColor(2, Color.BLACK);
            this.cornerRadius = a.getDimensionPixelOffset(1, 0);
            this.shadowRadius = a.getDimensionPixelOffset(5, 0);
            this.shadowOffsetY = a.getDimensionPixelOffset(3, 0);
            this.contentPadding = a.getDimensionPixelOffset(4, 0);
            this.arrowHeight = a.getDimensionPixelOffset(8, 0);
            this.arrowAtTop = a.getBoolean(6, false);
            this.arrowOffset = a.getDimensionPixelOffset(7, -1);
        } finally {
            a.recycle();
        }

        this.paint.setColor(bgColor);
        this.paint.setStyle(Paint.Style.FILL);
        // The paint draws the shadow itself, shifted down by shadowOffsetY.
        this.paint.setShadowLayer(this.shadowRadius, 0, this.shadowOffsetY, shadowColor);
        this.paint.setAntiAlias(true);

        float topPadding = this.arrowAtTop ? this.arrowHeight : 0;
        float bottomPadding = this.arrowAtTop ? 0 : this.arrowHeight;

        // Example with shadow 4, offset 2, padding 6 and an arrow of 10 at the bottom: left and
        // right are 10, top is 4-2+0+6=8, and bottom is 4+2+10+6=22.
        this.setPadding(
            Math.round(this.shadowRadius + this.contentPadding),
            Math.round((this.shadowRadius - this.shadowOffsetY) + topPadding + this.contentPadding),
            Math.round(this.shadowRadius + this.contentPadding),
            Math.round((this.shadowRadius + this.shadowOffsetY) + bottomPadding + this.contentPadding)
        );
    }

    private void updateBubbleBackground() {
        final int w = this.getMeasuredWidth();
        final int h = this.getMeasuredHeight();

        // A zero size is skipped because Bitmap.createBitmap rejects it, and an unchanged size
        // keeps the current background.
        if (w != 0 && h != 0 &&
            (this.lastWidth != w || this.lastHeight != h)) {
            Log.d("BubbleView", "Recalculate path");

            this.lastWidth = w;
            this.lastHeight = h;

            Path p = new Path();
            p.setFillType(Path.FillType.EVEN_ODD);

            float safeX = this.shadowRadius + this.contentPadding;

            float left = safeX;
            float right = w - safeX;
            // The top edge sits higher by the shadow offset, since the shadow falls downward, and
            // never goes above 0.
            float top = Math.max(0, safeX - this.shadowOffsetY);
            float bottom = h - (safeX + this.shadowOffsetY);

            if (this.arrowAtTop) {
                top += this.arrowHeight;
            } else {
                bottom -= this.arrowHeight;
            }

            bottom = Math.min(h, bottom);

            // By default the arrow sits halfway between safeX and right. With w 200 and safeX 10,
            // right is 190 and arrowPos is (190-10)/2+10=100.
            float arrowPos = right - safeX;
            arrowPos /= 2;
            arrowPos += safeX;

            if (this.arrowOffset >= 0) {
                arrowPos = right - this.arrowOffset;
            }

            // Clamps the arrow between cornerRadius and right minus cornerRadius.
            arrowPos = Math.max(
                this.cornerRadius, Math.min(arrowPos, right - this.cornerRadius)
            );

            // Path starting from top-left going clockwise.
            p.arcTo(new RectF(left, top, left + this.cornerRadius, top + this.cornerRadius),
                180, 90, false);

            if (this.arrowAtTop) {
                // The arrow's base extends arrowHeight to each side of its tip, so it is twice as
                // wide as it is tall.
                p.lineTo(arrowPos - this.arrowHeight, top);
                p.lineTo(arrowPos, top - this.arrowHeight);
                p.lineTo(arrowPos + this.arrowHeight, top);
            }

            // top-right
            p.arcTo(
                new RectF(right - this.cornerRadius, top, right, top + this.cornerRadius),
                270, 90, false);

            // bottom-right
            p.arcTo(
                new RectF(
                    right - this.cornerRadius, bottom - this.cornerRadius, right, bottom
                ), 0, 90, false);

            if (!this.arrowAtTop) {
                p.lineTo(arrowPos + this.arrowHeight, bottom);
                p.lineTo(arrowPos, bottom + this.arrowHeight);
                p.lineTo(arrowPos - this.arrowHeight, bottom);
            }

            // bottom-left
            p.arcTo(
                new RectF(
                    left, bottom - this.cornerRadius, left + this.cornerRadius, bottom
                ), 90, 90, false);

            p.close();

            // Allocates a new bitmap of the full view size on every rebuild.
            final Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            final Canvas canvas = new Canvas(bitmap);

            // Clears to fully transparent so only the bubble shape shows.
            canvas.drawColor(0, PorterDuff.Mode.CLEAR);
            canvas.drawPath(p, this.paint);
            final Drawable drawable = new BitmapDrawable(this.getResources(), bitmap);

            this.setBackground(drawable);
        }
    }

    /**
     * Returns the arrow tip's distance from the view's right edge. With an offset this is
     * shadowRadius plus contentPadding plus arrowOffset. Otherwise it is half the last rendered
     * width, which is 0 before the first rebuild. Clamping in updateBubbleBackground is not
     * applied here.
     */
    public float getTriangleXPositionFromRight() {
        if (this.arrowOffset >= 0) {
            return this.shadowRadius + this.contentPadding + this.arrowOffset;
        }

        return this.lastWidth / 2f;
    }

    @Override
    protected void onLayout(
        boolean changed, int l, int t, int r, int b
    ) {
        super.onLayout(changed, l, t, r, b);

        // Only bound changes start a rebuild, and updateBubbleBackground still compares sizes
        // itself.
        if (changed) {
            updateBubbleBackground();
        }
    }
}
