/*
 * Turns the text set on it into an endlessly scrolling ticker by repeating the text and animating
 * the scrollX of an attached HorizontalScrollView. setText stores the new text, followed by
 * trailing spaces, as the source. attachScrollView supplies the scroller and registers a layout
 * listener whose width changes restart the ticker. startTicker rebuilds the repeated text and the
 * animator only when the width or the source text differs from the last run. reset cancels the
 * animation and detaches from the scroller, so attachScrollView must be called again before the
 * ticker can restart.
 */
package fi.welnevik.customviews;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import fi.welnevik.R;

/**
 * TickerTextView shows news ticker's text scrolling horizontally inside a HorizontalScrollView.
 */
public class TickerTextView extends AppCompatTextView {
    @Nullable
    private CharSequence sourceText = null;
    /**
     * The text actually shown: the source repeated enough times to fill the scroller.
     */
    private CharSequence displayedText = "";
    @Nullable
    private TextView.BufferType bufferType = null;
    @Nullable
    private HorizontalScrollView scrollView = null;
    @Nullable
    private ValueAnimator animator = null;
    private int tickerWidth = 0;
    @Nullable
    private CharSequence lastSourceText = null;
    /**
     * Kept as a single instance so that reset removes exactly the listener that attachScrollView
     * added.
     */
    private final View.OnLayoutChangeListener layoutListener = this::onLayoutChanged;

    public TickerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void onWidthChanged(int right, int left) {
        startTicker(right - left);
    }

    private void onLayoutChanged(View view, int left, int top, int right, int bottom,
                                 int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Posted to run after layout completes, using the width from the new bounds.
        this.post(() -> TickerTextView.this.onWidthChanged(right, left));
    }

    private void startTicker(int width) {
        // Needs a positive width, non-empty text, an attached scroller and a buffer type from an
        // earlier setText; otherwise it waits for a later call.
        if (width <= 0 || sourceText == null ||
                sourceText.length() == 0 || scrollView == null || bufferType == null) {
            Log.d("TickerTextView", "Ticker not ready yet");
            return;
        }
        // The same width and the same text mean the running animation is still valid.
        if (width == tickerWidth && sourceText.equals(lastSourceText)) {
            Log.d("TickerTextView", "Ticker not changed");
            return;
        }
        tickerWidth = width;
        lastSourceText = sourceText;
        Log.d("TickerTextView", "Ticker initializing with text: " + sourceText);
        if (animator != null) {
            animator.cancel();
            animator = null;
        }

        // Repeat text so it fills at least the width of scroll view
        float textWidth = getPaint().measureText(sourceText.toString());
        float repeatedWidth = 0;
        CharSequence repeatedText = sourceText;
        // Appends copies until the added width reaches the scroller width. For width 300 and a 100
        // px text, the loop runs three times, giving four copies (400 px), which is at least one
        // copy wider than the scroller.
        while (repeatedWidth < width) {
            repeatedText = TextUtils.concat(repeatedText, sourceText);
            repeatedWidth += textWidth;
        }
        displayedText = repeatedText;
        super.setText(displayedText, bufferType);
        Log.d("TickerTextView", "Ticker repeated text: " + displayedText);

        // Scrolling exactly one copy's width and then restarting at 0 looks seamless, because the
        // content after one copy is the same text again. The duration is the text width divided by
        // the speed: 400 px at 100 px/s gives 4000 ms per cycle.
        animator = ObjectAnimator.ofInt(scrollView, "scrollX", 0, Math.round(textWidth));
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        float scrollPerSecond = getResources().getDimensionPixelOffset(R.dimen.news_ticker_scroll_per_second);
        animator.setDuration(Math.round( textWidth * 1000.0F / scrollPerSecond));

        animator.start();
    }

    public void reset() {
        lastSourceText = null;
        tickerWidth = 0;
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        if (this.scrollView != null) {
            this.scrollView.removeOnLayoutChangeListener(layoutListener);
        }
        this.scrollView = null;
    }

    @SuppressLint("ClickableViewAccessibility")
    public void attachScrollView(HorizontalScrollView scrollView) {
        this.scrollView = scrollView;
        Log.d("TickerTextView", "Ticker initializeAnimation with " + scrollView);
        scrollView.addOnLayoutChangeListener(layoutListener);
        // Touches are consumed so the user cannot scroll the ticker by hand.
        scrollView.setOnTouchListener(TickerTextView::consumeTouchEvent);
    }

    private static boolean consumeTouchEvent(View v, MotionEvent event) {
        // Drop touch events thus preventing user scrolling the view.
        return true;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // The layout editor preview shows the plain text without any ticker logic.
        if (isInEditMode()) {
            super.setText(text, type);
            return;
        }

        // The view keeps showing the previous repeated text until startTicker builds one from the
        // new source. Five spaces separate consecutive copies.
        super.setText(displayedText, type);
        sourceText = TextUtils.concat(text, "     ");
        bufferType = type;
        Log.d("TickerTextView", "Ticker text changed: " + text);

        if (scrollView != null) {
            // Restarts at once when a scroller is attached; otherwise the ticker starts after a
            // scroller is attached and laid out.
            startTicker(scrollView.getWidth());
        }
    }
}
