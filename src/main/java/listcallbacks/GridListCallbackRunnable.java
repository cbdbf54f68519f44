package listcallbacks;

import kotlin.jvm.functions.Function0;

import se.tv4.tv4play.ui.tv.lists.asset.TV4AssetGridListView;
import se.tv4.tv4play.ui.tv.lists.clip.TV4ClipGridListView;
import se.tv4.tv4play.ui.tv.lists.multiple.AdapterRefreshAction;
import se.tv4.tv4play.ui.tv.lists.page.TV4PageGridView;
import se.tv4.tv4play.ui.tv.lists.page.TV4PageListView;
import se.tv4.tv4play.ui.tv.lists.program.TV4ProgramGridListView;
import se.tv4.tv4play.ui.tv.lists.program.TV4ProgramListView;
import se.tv4.tv4play.ui.tv.lists.sportevent.TV4SportEventGridListView;
import se.tv4.tv4play.ui.tv.lists.sportevent.TV4SportEventListView;

/**
 * Runs an adapter refresh action for one of eight list views. Variants 0 to 6 are the asset grid,
 * clip grid, page grid, page list, program grid, program list and sport event grid; any other
 * value is the sport event list.
 */
public final class GridListCallbackRunnable implements Runnable {
    // Selects which list view this runnable belongs to; every variant runs the callback if present.
    public final int variant;

    /**
     * May be null, in which case run() does nothing beyond reading the view's static value.
     */
    public final Function0 callback;

    /**
     * The action is kept by reference, and each run() invokes it again, so posting this twice
     * refreshes twice.
     */
    public GridListCallbackRunnable(int variant, AdapterRefreshAction adapterRefreshAction) {
        this.variant = variant;
        this.callback = adapterRefreshAction;
    }

    @Override
    public final void run() {
        int variant = this.variant;
        Function0 callback = this.callback;
        // Each case reads its view's static value first, then invokes the callback at most once.
        switch (variant) {
            case 0:
                int assetGridValue = TV4AssetGridListView.defaultValue;
                if (callback != null) {
                    callback.invoke();
                    return;
                }
                return;
            case 1:
                int clipGridStyle = TV4ClipGridListView.defaultStyle;
                if (callback != null) {
                    callback.invoke();
                    return;
                }
                return;
            case 2:
                int pageGridValue = TV4PageGridView.DEFAULT_VALUE;
                if (callback != null) {
                    callback.invoke();
                    return;
                }
                return;
            case 3:
                int pageListValue = TV4PageListView.DEFAULT_VALUE;
                if (callback != null) {
                    callback.invoke();
                    return;
                }
                return;
            case 4:
                int programGridValue = TV4ProgramGridListView.defaultValue;
                if (callback != null) {
                    callback.invoke();
                    return;
                }
                return;
            case 5:
                int programListValue = TV4ProgramListView.defaultValue;
                if (callback != null) {
                    callback.invoke();
                    return;
                }
                return;
            case 6:
                int sportEventGridStyle = TV4SportEventGridListView.defaultStyle;
                if (callback != null) {
                    callback.invoke();
                    return;
                }
                return;
            // Any value outside 0 to 6 lands here, so an unknown variant still runs the callback.
            default:
                int sportEventListStyle = TV4SportEventListView.defaultStyle;
                if (callback != null) {
                    callback.invoke();
                    return;
                }
                return;
        }
    }
}
