/*
 * Lifecycle observer for a host of type g_2 that acts only on ON_RESUME; all other events return
 * without effect. Both modes first clear focus from the host's w0, v0 and u0 views. Mode 0 then
 * calls K0() on D0, while any other mode moves focus to the view held in E0.r0.
 */
package app.dispatch;

import android.view.View;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import a.a.a.a.b.d.c.g_2;

public final class ResumeFocusObserver implements LifecycleEventObserver {
    public final int mode;
    public final g_2 host;

    public ResumeFocusObserver(g_2 host, int mode) {
        this.mode = mode;
        this.host = host;
    }

    @Override
    public final void onStateChanged(LifecycleOwner lifecycleOwner, Lifecycle.Event event) {
        View view;
        switch (this.mode) {
            case 0:
                g_2 settingsFragment = this.host;
                int requestCode = g_2.J0;
                if (event.compareTo(Lifecycle.Event.ON_RESUME) == 0) {
                    settingsFragment.w0.clearFocus();
                    settingsFragment.v0.clearFocus();
                    settingsFragment.u0.clearFocus();
                    settingsFragment.D0.K0();
                    return;
                }
                return;
            default:
                g_2 consentFragment2 = this.host;
                int requestCode2 = g_2.J0;
                if (event.compareTo(Lifecycle.Event.ON_RESUME) == 0) {
                    consentFragment2.w0.clearFocus();
                    consentFragment2.v0.clearFocus();
                    consentFragment2.u0.clearFocus();
                    // When r0 is null no view takes focus, and the three views are simply left
                    // without it.
                    view = consentFragment2.E0.r0;
                    if (view != null) {
                        view.requestFocus();
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
