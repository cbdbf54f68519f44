/*
 * Implements the clip details binding for a layout with no bound variables, so a rebind does
 * nothing but clear the dirty flag. invalidateAll sets bit 0x1, hasPendingBindings reports true
 * until executeBindings clears it, and mapBindings fills a five-slot array from sViewsWithIds.
 */
package se.tv4.tv4playtab.databinding;

import android.util.SparseIntArray;
import android.view.View;
import androidx.databinding.DataBindingComponent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import fi.welnevik.R;

public class LayoutClipDetailsBindingImpl extends LayoutClipDetailsBinding {

    /**
     * Maps each layout id to a slot of the array that mapBindings returns; each index must stay
     * below the slot count passed there.
     */
    public static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.clip_item_program, 1);
        sViewsWithIds.put(R.id.clip_item_title, 2);
        sViewsWithIds.put(R.id.clip_item_broadcast_date, 3);
        sViewsWithIds.put(R.id.clip_item_more_info_icon, 4);
    }

    public LayoutClipDetailsBindingImpl(Object bindingComponent, View root, ConstraintLayout layout, TextView clipItemProgram, ImageView moreInfoIconView, TextView clipItemTitle, TextView clipItemBroadcastDate) {
        super(bindingComponent, root, layout, clipItemProgram, moreInfoIconView, clipItemTitle, clipItemBroadcastDate);
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }

    /**
     * Starts at 0 because the constructor never invalidates, so a new binding reports no pending
     * bindings until invalidateAll is called.
     */
    public long mDirtyFlags;

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

  @Override
  public boolean setVariable(int variableId, Object variable) {
    return true;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  /** Maps the views of a root laid out from this binding's layout, for DataBinderMapperImpl. */
  public static Object[] mapBindings(DataBindingComponent bindingComponent, View root) {
    // Five slots cover indices 0 to 4, and the largest index is 4, for clip_item_more_info_icon.
    return mapBindings(bindingComponent, root, 5, null, sViewsWithIds);
  }
}
