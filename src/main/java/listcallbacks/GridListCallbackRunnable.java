/*
 * Wraps an adapter refresh action as a Runnable so it can be posted or scheduled, and invokes it
 * through the Function0 interface when run. The variant is only stored and branched on; it never
 * changes what happens.
 */
package listcallbacks;

import kotlin.jvm.functions.Function0;

import se.tv4.tv4play.ui.tv.lists.multiple.AdapterRefreshAction;

public final class GridListCallbackRunnable implements Runnable {
    // Selects which list view this runnable belongs to; every variant runs the callback if present.
    public final int variant;

    /**
     * May be null, in which case run() does nothing.
     */
    public final Function0 callback;

    /**
     * The variant is stored without validation, so any int is accepted here.
     */
    public GridListCallbackRunnable(int variant, AdapterRefreshAction adapterRefreshAction) {
        this.variant = variant;
        this.callback = adapterRefreshAction;
    }

    @Override
    public final void run() {
        // Each case invokes the callback at most once.
        switch (variant) {
            // Cases 0 through 6 and the default branch have identical bodies.
            case 0:
                if (callback != null) {
                    // The value returned by invoke() is discarded, and any exception it throws
                    // propagates out of run() to the caller.
                    callback.invoke();
                    return;
                }
                return;
            case 1:
                if (callback != null) {
                    callback.invoke();
                    return;
                }
                return;
            case 2:
                if (callback != null) {
                    callback.invoke();
                    return;
                }
                return;
            case 3:
                if (callback != null) {
                    callback.invoke();
                    return;
                }
                return;
            case 4:
                if (callback != null) {
                    callback.invoke();
                    return;
                }
                return;
            case 5:
                if (callback != null) {
                    callback.invoke();
                    return;
                }
                return;
            case 6:
                if (callback != null) {
                    callback.invoke();
                    return;
                }
                return;
            // Values outside 0 to 6, such as 9 or -1, land here and behave exactly like variant 0.
            default:
                if (callback != null) {
                    callback.invoke();
                    return;
                }
                return;
        }
    }
}
