package common;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.FragmentActivity;

import rx.Subscription;

/** Layout checks of the older app. */
public final class LayoutUtils {
    private LayoutUtils() {
    }

    /** A tablet is a screen of at least 600 dp on its shorter side. */
    public static boolean isTablet(Resources resources) {
        Configuration configuration = resources.getConfiguration();
        return configuration.smallestScreenWidthDp >= 600;
    }

    public static boolean isTablet(View view) {
        return isTablet(view.getResources());
    }

    public static boolean isLandscape(View view) {
        return view.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /** Runs onSignedIn once the viewer is signed in: at once if they are, else after the sign-in screen. */
    public static Subscription showLogin(FragmentActivity activity, Runnable onSignedIn) {
        return LoginRepository.waitForLogin(activity).take(1)
                .subscribe(user -> onSignedIn.run(), ErrorReporter::report);
    }

    /** Gives a constraint root the constraints of another layout with the same view ids (a player's orientations). */
    public static void applyLayout(View root, int layout) {
        if (root instanceof ConstraintLayout) {
            ConstraintSet set = new ConstraintSet();
            set.clone(root.getContext(), layout);
            set.applyTo((ConstraintLayout) root);
        }
    }
}
