/*
 * Binds a title string and a message string onto two TextViews of the upsell message layout,
 * hiding each view while its string is null. Each setter stores its value, sets its dirty bit and
 * requests a rebind. executeBindings later takes a snapshot of the bits and clears them under the
 * lock, then updates only the views whose bits were set. Bit 0x1 marks the title, 0x2 the message
 * and 0x4 a full invalidation, which the constructor sets so that the first pass writes both
 * views.
 */
package se.tv4.tv4playtab.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import fi.welnevik.R;

public class FragmentUpsellMessageBindingImpl extends FragmentUpsellMessageBinding {

    /**
     * Maps layout ids to slots of the bindings array, so the close button lands in slot 7; slots 0
     * to 2 hold the root and the two views the layout tags for binding.
     */
    public static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.root_container, 3);
        sViewsWithIds.put(R.id.drawer_handle, 4);
        sViewsWithIds.put(R.id.description_text_view, 5);
        sViewsWithIds.put(R.id.bottom_sheet_gap, 6);
        sViewsWithIds.put(R.id.close_button, 7);
    }

    public FragmentUpsellMessageBindingImpl(final DataBindingComponent bindingComponent, final View root) {
        // Eight slots, because the largest index used is 7 and that needs an array of length 8.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 8, null, sViewsWithIds));
    }

    private FragmentUpsellMessageBindingImpl(final DataBindingComponent bindingComponent, final View root, final Object[] bindings) {
        super(root, (TextView) bindings[7], (TextView) bindings[2], (TextView) bindings[1], bindingComponent);
        this.messageView.setTag(null);
        ((NestedScrollView) bindings[0]).setTag(null);
        this.titleView.setTag(null);
        // Storing this binding on the root under R.id.dataBinding lets the data binding library
        // find the binding again from the view.
        root.setTag(R.id.dataBinding, this);
        invalidateAll();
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
    public final void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public final void setTitle(String Title) {
        this.mTitle = Title;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyChange();
        super.requestRebind();
    }

    @Override
    public final void setMessage(String Message) {
        this.mMessage = Message;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyChange();
        super.requestRebind();
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Reading and clearing the bits in one locked step means a setter that runs after the
            // snapshot keeps its bit set for the next pass instead of losing it.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String messageTitle = mTitle;
        java.lang.String messageMessage = mMessage;
        int titleVisibility = 0;
        int messageVisibility = 0;
        // 0x5 is the title bit or the full-invalidation bit; for example, after only setMessage
        // the flags are 0x2, so this branch and the title update below are skipped.
        if ((dirtyFlags & 0x5L) != 0) {
            boolean titleIsNull = messageTitle == null;
            if ((dirtyFlags & 0x5L) != 0) {
                dirtyFlags |= titleIsNull ? 0x40L : 0x20L;
            }
            // hide the view when there is no text
            titleVisibility = titleIsNull ? View.GONE : View.VISIBLE;
        }
        if ((dirtyFlags & 0x6L) != 0) {
            boolean messageIsNull = messageMessage == null;
            if ((dirtyFlags & 0x6L) != 0) {
                dirtyFlags |= messageIsNull ? 0x10L : 0x8L;
            }
            messageVisibility = messageIsNull ? View.GONE : View.VISIBLE;
        }
        if ((dirtyFlags & 0x5L) != 0) {
            TextViewBindingAdapter.setText(this.titleView, messageTitle);
            this.titleView.setVisibility(titleVisibility);
        }
        if ((dirtyFlags & 0x6L) != 0) {
            TextViewBindingAdapter.setText(this.messageView, messageMessage);
            this.messageView.setVisibility(messageVisibility);
        }
    }

    public long mDirtyFlags = 0xffffffffffffffffL;

  @Override
  public boolean setVariable(int variableId, Object variable) {
    return true;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }
}
