/*
 * Data binding mapper for two layouts, ads_display and player_view. It translates layout resource
 * ids and view tags to a local index and builds the matching binding for a tagged root view. Tag
 * and BR id lookups use static tables filled in class initializers, and unknown inputs give 0 or
 * null. collectDependencies adds the base adapters mapper from the androidx library.
 */
package se.tv4.nordicplayer;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.media3.ui.PlayerView;

import fi.welnevik.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import se.tv4.nordicplayer.databinding.AdsDisplayBindingImpl;
import se.tv4.nordicplayer.databinding.PlayerViewBindingImpl;

public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * Maps a layout resource id to local index 1 (ads_display) or 2 (player_view), the values
     * getDataBinder switches on.
     */
    public static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP;

    static {
        // Both ids must be registered here; both getDataBinder methods read a missing key as 0, the SparseIntArray
        // default, and treat it as an unknown layout.
        SparseIntArray sparseIntArray = new SparseIntArray(2);
        INTERNAL_LAYOUT_ID_LOOKUP = sparseIntArray;
        sparseIntArray.put(R.layout.ads_display, 1);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.player_view, 2);
    }

    public static class InnerBrLookup {
        /**
         * Only BR id 0 is known, named "_all"; convertBrIdToString returns null for any other id.
         */
        static final SparseArray<String> sKeys = new SparseArray<>(1);

        static {
            sKeys.put(0, "_all");
        }
    }

    public static class InnerLayoutIdLookup {
        /**
         * Maps the root tag string of each layout to its resource id; getLayoutId reads it.
         */
        static final HashMap<String, Integer> sKeys = new HashMap<>(2);

        static {
            sKeys.put("layout/ads_display_0", R.layout.ads_display);
            sKeys.put("layout/player_view_0", R.layout.player_view);
        }
    }

    @Override // androidx.databinding.DataBinderMapper
    public String convertBrIdToString(int localId) {
        return InnerBrLookup.sKeys.get(localId);
    }

    @Override // androidx.databinding.DataBinderMapper
    public int getLayoutId(String tag) {
        // A null tag and a tag missing from the table both give 0.
        if (tag == null) {
            return 0;
        }
        Integer layoutId = InnerLayoutIdLookup.sKeys.get(tag);
        return layoutId == null ? 0 : layoutId;
    }

    @Override // androidx.databinding.DataBinderMapper
    public final List<DataBinderMapper> collectDependencies() {
        ArrayList<DataBinderMapper> arrayList = new ArrayList<>(1);
        arrayList.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return arrayList;
    }

    @Override // androidx.databinding.DataBinderMapper
    public final ViewDataBinding getDataBinder(DataBindingComponent dataBindingComponent, View view, int layoutId) {
        // Example: R.layout.player_view gives 2, so the root tag must be exactly
        // "layout/player_view_0"; an unregistered id gives 0 and falls through to return null.
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        if (localizedLayoutId > 0) {
            Object tag = view.getTag();
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            if (localizedLayoutId == 1) {
                if (!"layout/ads_display_0".equals(tag)) {
                    throw new IllegalArgumentException("The tag for ads_display is invalid. Received: " + tag);
                }
                return new AdsDisplayBindingImpl(dataBindingComponent, view);
            } else if (localizedLayoutId == 2) {
                if (!"layout/player_view_0".equals(tag)) {
                    throw new IllegalArgumentException("The tag for player_view is invalid. Received: " + tag);
                }
                // These steps repeat what AdsDisplayBindingImpl's constructor does itself: mark
                // all flags dirty, clear the PlayerView's tag, store the binding on the root under
                // R.id.dataBinding, then call invalidateAll().
                Object[] bindings = PlayerViewBindingImpl.mapBindings(dataBindingComponent, view);
                // bindings[0] holds the tagged root, so the root view itself must be a PlayerView
                // or the cast throws ClassCastException.
                PlayerViewBindingImpl playerViewBindingImpl = new PlayerViewBindingImpl(dataBindingComponent, view, (PlayerView) bindings[0]);
                playerViewBindingImpl.dirtyFlags = -1L;
                ((PlayerView) bindings[0]).setTag(null);
                view.setTag(R.id.dataBinding, playerViewBindingImpl);
                playerViewBindingImpl.invalidateAll();
                return playerViewBindingImpl;
            }
        }
        return null;
    }

    @Override // androidx.databinding.DataBinderMapper
    public final ViewDataBinding getDataBinder(DataBindingComponent dataBindingComponent, View[] views, int layoutId) {
        // An empty array gives null. This overload never builds a binding: it returns null for an
        // unknown layout or a tagged first view, and throws only when a registered layout's first
        // view has no tag.
        if (views.length == 0) {
            return null;
        }
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        if (localizedLayoutId <= 0 || views[0].getTag() != null) {
            return null;
        }
        throw new RuntimeException("view must have a tag");
    }
}
