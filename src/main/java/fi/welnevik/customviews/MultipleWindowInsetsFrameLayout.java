/*
 * FrameLayout that gives every child its own copy of the window insets it receives. It stores the
 * latest insets so that a child added later gets them right away.
 */
package fi.welnevik.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class MultipleWindowInsetsFrameLayout extends FrameLayout {
    @Nullable
    private WindowInsets lastWindowInsets = null;

    public MultipleWindowInsetsFrameLayout(@NonNull Context context,
                                           @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        if (lastWindowInsets != null) {
            // Each child receives a fresh copy, so insets consumed by one child are not changed
            // for another.
            WindowInsets windowInsets = new WindowInsets(lastWindowInsets);
            child.dispatchApplyWindowInsets(windowInsets);
        }
    }

    @Override
    public WindowInsets dispatchApplyWindowInsets(WindowInsets insets) {
        lastWindowInsets = new WindowInsets(insets);
        for (int i = 0; i < getChildCount(); i++) {
            WindowInsets childInsets = new WindowInsets(insets);
            getChildAt(i).dispatchApplyWindowInsets(childInsets);
        }
        // Returns the incoming insets unchanged to the parent.
        return insets;
    }
}
