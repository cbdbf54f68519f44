/*
 * Fades a view in or out over 300 ms with an AlphaAnimation, switching its visibility at the start
 * of a fade in and at the end of a fade out.
 */
package se.tv4.tv4play.ui.common.util;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

public class AnimationUtils {
    public static void fadeIn(final ImageView view) {
        // An AlphaAnimation already on the view, such as an unfinished fade, is cleared before the
        // new one starts.
        if (view.getAnimation() instanceof AlphaAnimation) {
            view.clearAnimation();
        }
        final Animation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(300L);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationRepeat(final Animation animation) {
            }

            @Override
            public void onAnimationStart(final Animation animation) {
                // The view becomes VISIBLE here, not before, so a GONE or INVISIBLE view appears
                // at alpha 0 as the fade begins.
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(final Animation animation) {
            }
        });
        view.startAnimation(animation);
    }

    public static void fadeOut(final ConstraintLayout view) {
        if (view.getAnimation() instanceof AlphaAnimation) {
            view.clearAnimation();
        }
        final Animation animation = new AlphaAnimation(1.0f, 0.0f);
        animation.setDuration(300L);
        animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(final Animation animation) {
			}

			@Override
			public void onAnimationRepeat(final Animation animation) {
			}

			@Override
			public void onAnimationEnd(final Animation animation) {
				// The animation does not fill after, so without GONE the view would snap back to
				// full opacity when it ends; until then it keeps its layout space.
				view.setVisibility(View.GONE);
			}
		});
        view.startAnimation(animation);
    }
}
