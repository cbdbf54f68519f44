/*
 * Implements the TV context menu binding. Each setter stores its value, sets a dirty bit and asks
 * for a rebind. executeBindings turns the changed values into text and visibility for the title,
 * the description and the options container. The views come in through the constructor, and the
 * static mapBindings helper maps a laid-out root into four slots.
 */
package se.tv4.tv4playtab.databinding;

import android.view.View;
import androidx.databinding.DataBindingComponent;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.adapters.TextViewBindingAdapter;

public class FragmentTvContextMenuBindingImpl extends FragmentTvContextMenuBinding {

  // dirty bits: 0x1 title, 0x2 description, 0x4 expanded, 0x8 full rebind
  public long mDirtyFlags;

  /**
   * Does not call invalidateAll, so mDirtyFlags starts at 0 and nothing binds until a setter or
   * invalidateAll runs.
   */
  public FragmentTvContextMenuBindingImpl(Object bindingComponent, View root,
      TextView descriptionText, TextView titleText, LinearLayout buttonsLayout,
      ConstraintLayout rootLayout) {
    super(bindingComponent, root, descriptionText, titleText, buttonsLayout, rootLayout);
  }

  @Override
  public final void invalidateAll() {
    synchronized(this) {
        // Bit 0x8 is full rebind and is part of every mask in executeBindings.
        mDirtyFlags = 0x8L;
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
  public final void setExpanded(Boolean Expanded) {
    this.mExpanded = Expanded;
    synchronized(this) {
      mDirtyFlags |= 0x4L;
    }
    notifyChange();
    super.requestRebind();
  }

  @Override
  public final void setDescription(String Description) {
    this.mDescription = Description;
    synchronized(this) {
      mDirtyFlags |= 0x2L;
    }
    notifyChange();
    super.requestRebind();
  }

  @Override
  public final void setTitle(String Title) {
    this.mTitle = Title;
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
    String title = mTitle;
    String description = mDescription;
    Boolean expanded = mExpanded;

    // Mask 0x9 is title plus full rebind; only a null title hides the view with GONE.
    long titleFlags = dirtyFlags & 0x9L;
    int buttonsVisibility = View.VISIBLE;
    int descriptionVisibility = View.GONE;
    int titleVisibility;
    if (titleFlags != 0) {
      boolean titleEmpty = title == null;
      if (titleFlags != 0) {
        dirtyFlags |= titleEmpty ? 128L : 64L;
      }
      titleVisibility = titleEmpty ? View.GONE : View.VISIBLE;
    } else {
      titleVisibility = View.VISIBLE;
    }

    // Mask 0xa covers the description. descriptionVisibility starts as GONE and turns VISIBLE only
    // for a non-null description. For example, setDescription(null) gives flags 0x2, so the block
    // runs and the view is hidden.
    long descriptionFlags = dirtyFlags & 0xaL;
    if (descriptionFlags != 0) {
      boolean descriptionEmpty = description == null;
      if (descriptionFlags != 0) {
        dirtyFlags |= descriptionEmpty ? 32L : 16L;
      }
      if (!descriptionEmpty) {
        descriptionVisibility = View.VISIBLE;
      }
    } else {
      descriptionVisibility = View.VISIBLE;
    }

    // Mask 0xc covers expanded, and null counts as false. Only a true value makes the options
    // INVISIBLE, which keeps their layout space; otherwise they stay VISIBLE from the default
    // above.
    long expandedFlags = dirtyFlags & 0xcL;
    if (expandedFlags != 0) {
      boolean expandedUnboxed = expanded == null ? false : expanded;
      if (expandedFlags != 0) {
        dirtyFlags |= expandedUnboxed ? 512L : 256L;
      }
      if (expandedUnboxed) {
        buttonsVisibility = View.INVISIBLE;
      }
    }

    // Views are written only when their bit or the full-rebind bit is set. After setTitle alone
    // the flags are 0x1, so only the title block runs.
    if ((dirtyFlags & 0xaL) != 0) {
      TextViewBindingAdapter.setText(this.descriptionText, description);
      this.descriptionText.setVisibility(descriptionVisibility);
    }
    if ((dirtyFlags & 0x9L) != 0) {
      TextViewBindingAdapter.setText(this.titleText, title);
      this.titleText.setVisibility(titleVisibility);
    }
    if ((dirtyFlags & 0xcL) != 0) {
      this.buttonsLayout.setVisibility(buttonsVisibility);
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

  /** Maps the views of a root laid out from this binding's layout, for DataBinderMapperImpl. */
  public static Object[] mapBindings(DataBindingComponent bindingComponent, View root) {
    // Four binding slots, with no id-only views.
    return mapBindings(bindingComponent, root, 4, null, null);
  }
}
