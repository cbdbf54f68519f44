/*
 * Implements the context menu sheet binding. Construction maps eleven views, including one
 * included spinner layout, passes them to the base class in its parameter order and forces a full
 * first bind. Each setter stores a value, sets its own dirty bit and requests a rebind.
 * executeBindings then reads the bits and works out visibility for each text and for the buttons
 * versus the spinner. It writes only the changed parts and finally runs the spinner's own
 * bindings. invalidateAll and hasPendingBindings also reach into the spinner binding, so both
 * share one rebind cycle.
 */
package se.tv4.tv4playtab.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import fi.welnevik.R;

public class FragmentContextMenuBindingImpl extends FragmentContextMenuBinding {

  /**
   * Sized eleven to match the slot count passed to mapBindings.
   */
  public static final ViewDataBinding.IncludedLayouts sIncludes = new ViewDataBinding.IncludedLayouts(11);

  public static final SparseIntArray sViewsWithIds;

  // dirty bits: 0x2 title, 0x4 subtitle, 0x8 description, 0x10 expanded, 0x20 action text, 0x40 full rebind
  public long mDirtyFlags = -1L;

  static {
    // the view at index 1 includes the spinner layout as binding 7
    String[] includedLayoutNames = {"layout_spinner_transparent_background"};
    int[] includedIndexes = {7};
    int[] includedLayoutIds = {R.layout.layout_spinner_transparent_background};
    // The three arrays line up entry by entry, giving one name, one binding slot and one layout id
    // for the include inside view 1.
    sIncludes.layouts[1] = includedLayoutNames;
    sIncludes.indexes[1] = includedIndexes;
    sIncludes.layoutIds[1] = includedLayoutIds;
    // Views that have ids but no bound data, mapped to slots 8 to 10; slot 10 becomes closeButton.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.drawer_handle, 8);
    sViewsWithIds.put(R.id.bottom_sheet_gap, 9);
    sViewsWithIds.put(R.id.close_button, 10);
  }

  public FragmentContextMenuBindingImpl(DataBindingComponent bindingComponent, View root) {
    // Eleven slots: slot 0 is the root scroll view, slots 1 to 7 are tagged views and the include,
    // and slots 8 to 10 are the id-only views.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
  }

  private FragmentContextMenuBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // Slot order differs from parameter order: title is slot 5, close 10, subtitle 4, buttons 6,
    // content 1, spinner 7, description 2 and action text 3.
    super(bindingComponent, root
        , (TextView) bindings[5]
        , (TextView) bindings[10]
        , (TextView) bindings[4]
        , (LinearLayout) bindings[6]
        , (ConstraintLayout) bindings[1]
        , (LayoutSpinnerTransparentBackgroundBinding) bindings[7]
        , (TextView) bindings[2]
        , (TextView) bindings[3]
        );
    this.titleText.setTag(null);
    this.subtitleText.setTag(null);
    ((NestedScrollView) bindings[0]).setTag(null);
    this.buttonsLayout.setTag(null);
    this.contentLayout.setTag(null);
    // Registers the included binding as contained so it is tied to this binding; this is skipped
    // when spinnerHolder is null.
    if (spinnerHolder != null) {
      setContainedBinding(spinnerHolder);
    }
    this.descriptionText.setTag(null);
    this.actionText.setTag(null);
    root.setTag(R.id.dataBinding, this);
    // The full-rebind bit 0x40 is in every mask below, so the first pass writes all the views.
    invalidateAll();
  }

  @Override
  public final void invalidateAll() {
    synchronized(this) {
        mDirtyFlags = 0x40L;
    }
    // Invalidates the included spinner too, so it rebinds along with this layout.
    spinnerHolder.invalidateAll();
    requestRebind();
  }

  @Override
  public final boolean hasPendingBindings() {
    synchronized(this) {
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    // Pending work in the spinner counts as pending work for this binding.
    if (spinnerHolder.hasPendingBindings()) {
        return true;
    }
    return false;
  }

  @Override
  public final void setTitle(String Title) {
    this.mTitle = Title;
    synchronized(this) {
      mDirtyFlags |= 0x2L;
    }
    notifyChange();
    super.requestRebind();
  }

  @Override
  public final void setSubtitle(String Subtitle) {
    this.mSubtitle = Subtitle;
    synchronized(this) {
      mDirtyFlags |= 0x4L;
    }
    notifyChange();
    super.requestRebind();
  }

  @Override
  public final void setExpanded(Boolean Expanded) {
    this.mExpanded = Expanded;
    synchronized(this) {
      mDirtyFlags |= 0x10L;
    }
    notifyChange();
    super.requestRebind();
  }

  @Override
  public final void setDescription(String Description) {
    this.mDescription = Description;
    synchronized(this) {
      mDirtyFlags |= 0x8L;
    }
    notifyChange();
    super.requestRebind();
  }

  @Override
  public final void setActionText(String ActionText) {
    this.mActionText = ActionText;
    synchronized(this) {
      mDirtyFlags |= 0x20L;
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
    String subtitle = mSubtitle;
    String description = mDescription;
    Boolean expanded = mExpanded;
    String actionText = mActionText;

    // Mask 0x42 is title plus full rebind. Only a null title hides the view with GONE; any
    // non-null title shows it.
    long titleFlags = dirtyFlags & 0x42L;
    int spinnerVisibility = View.GONE;
    int titleVisibility;
    if (titleFlags != 0) {
      boolean titleMissing = title == null;
      if (titleFlags != 0) {
        dirtyFlags |= titleMissing ? 1024L : 512L;
      }
      titleVisibility = titleMissing ? View.GONE : View.VISIBLE;
    } else {
      titleVisibility = View.VISIBLE;
    }

    // Subtitle follows the same rule under mask 0x44.
    long subtitleFlags = dirtyFlags & 0x44L;
    int subtitleVisibility;
    if (subtitleFlags != 0) {
      boolean subtitleMissing = subtitle == null;
      if (subtitleFlags != 0) {
        dirtyFlags |= subtitleMissing ? 16384L : 8192L;
      }
      subtitleVisibility = subtitleMissing ? View.GONE : View.VISIBLE;
    } else {
      subtitleVisibility = View.VISIBLE;
    }

    // Description uses mask 0x48 with the same rule: null means GONE.
    long descriptionFlags = dirtyFlags & 0x48L;
    int descriptionVisibility;
    if (descriptionFlags != 0) {
      boolean descriptionMissing = description == null;
      if (descriptionFlags != 0) {
        dirtyFlags |= descriptionMissing ? 256L : 128L;
      }
      descriptionVisibility = descriptionMissing ? View.GONE : View.VISIBLE;
    } else {
      descriptionVisibility = View.VISIBLE;
    }

    // Mask 0x50 is expanded plus full rebind, and null counts as false. When expanded is true, the
    // spinner background shows and the buttons become INVISIBLE, keeping their space. When false,
    // the spinner stays GONE from its default above and the buttons show.
    long expandedFlags = dirtyFlags & 0x50L;
    int buttonsVisibility;
    if (expandedFlags != 0) {
      boolean expandedUnboxed = expanded == null ? false : expanded;
      if (expandedFlags != 0) {
        dirtyFlags |= expandedUnboxed ? 69632L : 34816L;
      }
      if (expandedUnboxed) {
        spinnerVisibility = View.VISIBLE;
      }
      buttonsVisibility = expandedUnboxed ? View.INVISIBLE : View.VISIBLE;
    } else {
      buttonsVisibility = View.VISIBLE;
      spinnerVisibility = View.VISIBLE;
    }

    // Action text has no visibility rule; only its text is set, when mask 0x60 matches.
    long actionTextFlags = dirtyFlags & 0x60L;
    // Each view is written only when its own bit or the full-rebind bit is set. For example, after
    // setSubtitle alone the flags are 0x4, so only the subtitle block runs.
    if ((dirtyFlags & 0x42L) != 0) {
      TextViewBindingAdapter.setText(this.titleText, title);
      this.titleText.setVisibility(titleVisibility);
    }
    if ((dirtyFlags & 0x44L) != 0) {
      TextViewBindingAdapter.setText(this.subtitleText, subtitle);
      this.subtitleText.setVisibility(subtitleVisibility);
    }
    // The buttons and the spinner background switch together, driven by the same expanded value.
    if ((dirtyFlags & 0x50L) != 0) {
      this.buttonsLayout.setVisibility(buttonsVisibility);
      spinnerHolder.backgroundView.setVisibility(spinnerVisibility);
    }
    if ((dirtyFlags & 0x48L) != 0) {
      TextViewBindingAdapter.setText(this.descriptionText, description);
      this.descriptionText.setVisibility(descriptionVisibility);
    }
    if (actionTextFlags != 0) {
      TextViewBindingAdapter.setText(this.actionText, actionText);
    }
    // Runs the included spinner's pending bindings after this layout's own views are set.
    executeBindingsOn(spinnerHolder);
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
