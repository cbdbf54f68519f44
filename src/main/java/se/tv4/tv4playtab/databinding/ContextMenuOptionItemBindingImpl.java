/*
 * Implements the option row binding. Each setter stores a value, marks a dirty bit and requests a
 * rebind. executeBindings later pushes only the changed values into the icon and title views.
 * Construction maps three views from the layout, registers the binding on the root and marks
 * everything dirty, so the first pass binds all values.
 */
package se.tv4.tv4playtab.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import fi.welnevik.R;

public class ContextMenuOptionItemBindingImpl extends ContextMenuOptionItemBinding {

  // dirty bits: 0x1 icon, 0x2 content description, 0x4 full rebind
  public long mDirtyFlags = -1L;

  /**
   * Held only here, not in the base class; it is the third mapped view, slot 2.
   */
  public final TextView title;

  public ContextMenuOptionItemBindingImpl(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 3, null, null));
  }

  private ContextMenuOptionItemBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    super(bindingComponent, root, (ImageView) bindings[1]);
    // Clears the tags the layout used to mark these views for mapping, now that they are held in
    // fields.
    this.icon.setTag(null);
    ((LinearLayout) bindings[0]).setTag(null);
    this.title = (TextView) bindings[2];
    this.title.setTag(null);
    // Stores the binding on the root view so it can be looked up from that view later.
    root.setTag(R.id.dataBinding, this);
    // Starts with the full-rebind bit 0x4 so the first executeBindings writes both the icon and
    // the text.
    invalidateAll();
  }

  @Override
  public final void invalidateAll() {
    synchronized(this) {
        mDirtyFlags = 0x4L;
    }
    requestRebind();
  }

  @Override
  public final boolean hasPendingBindings() {
    synchronized(this) {
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    return false;
  }

  @Override
  public final void setContentDescription(String ContentDescription) {
    this.mContentDescription = ContentDescription;
    synchronized(this) {
      mDirtyFlags |= 0x2L;
    }
    notifyChange();
    super.requestRebind();
  }

  @Override
  public final void setIconResId(Integer IconResId) {
    this.mIconResId = IconResId;
    synchronized(this) {
      mDirtyFlags |= 0x1L;
    }
    notifyChange();
    super.requestRebind();
  }

  @Override
  public final void executeBindings() {
    long dirtyFlags;
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    Integer iconResId = mIconResId;
    String contentDescription = mContentDescription;
    // Mask 0x5 is icon plus full rebind. A null icon id falls back to 0, and that 0 is what
    // reaches setImageResource.
    long iconFlags = dirtyFlags & 0x5L;
    int iconResIdValue = 0;
    if (iconFlags != 0 && iconResId != null) {
      iconResIdValue = iconResId;
    }
    // Mask 0x6 is description plus full rebind, and the one string feeds both the icon's content
    // description and the title text. After only setContentDescription the flags are 0x2, so this
    // block runs and the icon image is left alone.
    if ((dirtyFlags & 0x6L) != 0) {
      if (android.os.Build.VERSION.SDK_INT >= 4) {
        this.icon.setContentDescription(contentDescription);
      }
      TextViewBindingAdapter.setText(this.title, contentDescription);
    }
    if (iconFlags != 0) {
      this.icon.setImageResource(iconResIdValue);
    }
  }

  @Override
  public boolean setVariable(int variableId, Object variable) {
    return true;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }
}
