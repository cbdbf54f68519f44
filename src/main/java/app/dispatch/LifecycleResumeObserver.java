/*
 * Lifecycle observer for a host of type n that acts only when the ON_RESUME event arrives; any
 * other event returns without effect. The mode set at construction picks what happens on resume:
 * mode 0 clears focus from the host's N0, M0 and L0 views, mode 1 calls L0() on J0, and any other
 * mode calls e() on K0.
 */
package app.dispatch;

import a.a.a.a.b.d.c.n;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

public final class LifecycleResumeObserver implements LifecycleEventObserver {
    public final int mode;
    public final n host;

    public LifecycleResumeObserver(n host, int mode) {
        this.mode = mode;
        this.host = host;
    }

    @Override
    public final void onStateChanged(LifecycleOwner lifecycleOwner, Lifecycle.Event event) {
        // Enum compareTo is zero only for ON_RESUME itself, so this is an equality test on the
        // event.
        int comparison = event.compareTo(Lifecycle.Event.ON_RESUME);
        n obj = this.host;
        int mode = this.mode;
        if (comparison != 0) {
            return;
        }
        switch (mode) {
            case 0:
                n settingsFragment = obj;
                int requestCode = n.a1;
                settingsFragment.N0.clearFocus();
                settingsFragment.M0.clearFocus();
                settingsFragment.L0.clearFocus();
                return;
            case 1:
                n settingsFragment2 = obj;
                int requestCode2 = n.a1;
                settingsFragment2.J0.L0();
                return;
            default:
                n settingsFragment3 = obj;
                int requestCode3 = n.a1;
                settingsFragment3.K0.e();
                return;
        }
    }
}
