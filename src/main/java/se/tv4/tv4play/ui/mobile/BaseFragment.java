/*
 * Keeps two things across recreation: whether the fragment was hidden, and whether its last stop
 * came from a configuration change. Both are written in onSaveInstanceState and read back in
 * onCreate.
 */
package se.tv4.tv4play.ui.mobile;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import timber.log.Timber;

public abstract class BaseFragment extends Fragment {

    public boolean orientationChanged;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            orientationChanged = savedInstanceState.getBoolean("orientationChanged", false);
            // A fragment saved while hidden is hidden again through its parent FragmentManager.
            if (savedInstanceState.getBoolean("hidden", false)) {
                FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
                transaction.hide(this);
                transaction.commit();
            }
        }
    }

    @Override
    public final void onDestroyOptionsMenu() {
    }

    @Override
    public void onStop() {
        super.onStop();
        // Set on every stop, so it is true only when the activity stops because it is being
        // recreated, such as on rotation.
        orientationChanged = getActivity().isChangingConfigurations();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // "hidden" is written only when true. When it is absent, onCreate reads it as false.
        if (isHidden()) {
            outState.putBoolean("hidden", true);
        }
        outState.putBoolean("orientationChanged", orientationChanged);
    }

    @Override
    public final void onStart() {
        super.onStart();
        Timber.d("onStart - orientationChanged: %b", orientationChanged);
    }
}
