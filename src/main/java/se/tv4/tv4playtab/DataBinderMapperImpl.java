/*
 * Connects this module's layouts to their data binding classes. A layout resource id is turned
 * into a local code from 1 to 12 by INTERNAL_LAYOUT_ID_LOOKUP, and getDataBinder switches on that
 * code. It checks that the root view carries the tag "layout/<name>_0", then builds the matching
 * binding. For five layouts it first collects child views with mapBindings, marks every expression
 * dirty, stores the binding on the view and requests a full rebind. collectDependencies names two
 * further mappers, and the inner tables map property ids to names and tag strings back to layout
 * ids.
 */
package se.tv4.tv4playtab;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.leanback.widget.BrowseFrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import se.tv4.tv4playtab.databinding.CellTvHubMenuLogoBindingImpl;
import se.tv4.tv4playtab.databinding.ContextMenuOptionItemBindingImpl;
import se.tv4.tv4playtab.databinding.ContextMenuTvOptionItemBindingImpl;
import se.tv4.tv4playtab.databinding.FragmentContextMenuBindingImpl;
import se.tv4.tv4playtab.databinding.FragmentExampleContentBindingImpl;
import se.tv4.tv4playtab.databinding.FragmentLogOutAllMessageBindingImpl;
import se.tv4.tv4playtab.databinding.FragmentTvContextMenuBindingImpl;
import se.tv4.tv4playtab.databinding.FragmentUpsellMessageBindingImpl;
import se.tv4.tv4playtab.databinding.LayoutClipDetailsBindingImpl;
import se.tv4.tv4playtab.databinding.LayoutErrorRetryBindingImpl;
import se.tv4.tv4playtab.databinding.LayoutSpinnerBlackBackgroundBindingImpl;
import se.tv4.tv4playtab.databinding.LayoutSpinnerTransparentBackgroundBindingImpl;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local codes start at 1 because SparseIntArray.get returns 0 for a missing key, so 0 can only
   * mean "not one of these layouts".
   */
  private static final int LAYOUT_CELLTVHUBMENULOGO = 1;

  private static final int LAYOUT_CONTEXTMENUOPTIONITEM = 2;

  private static final int LAYOUT_CONTEXTMENUTVOPTIONITEM = 3;

  private static final int LAYOUT_FRAGMENTCONTEXTMENU = 4;

  private static final int LAYOUT_FRAGMENTEXAMPLECONTENT = 5;

  private static final int LAYOUT_FRAGMENTLOGOUTALLMESSAGE = 6;

  private static final int LAYOUT_FRAGMENTTVCONTEXTMENU = 7;

  private static final int LAYOUT_FRAGMENTUPSELLMESSAGE = 8;

  private static final int LAYOUT_LAYOUTCLIPDETAILS = 9;

  private static final int LAYOUT_LAYOUTERRORRETRY = 10;

  private static final int LAYOUT_LAYOUTSPINNERBLACKBACKGROUND = 11;

  private static final int LAYOUT_LAYOUTSPINNERTRANSPARENTBACKGROUND = 12;

  /**
   * Filled once in the static block below, from resource id to local code; the capacity of 12
   * matches the twelve entries.
   */
  public static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(12);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(fi.welnevik.R.layout.cell_tv_hub_menu_logo, LAYOUT_CELLTVHUBMENULOGO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(fi.welnevik.R.layout.context_menu_option_item, LAYOUT_CONTEXTMENUOPTIONITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(fi.welnevik.R.layout.context_menu_tv_option_item, LAYOUT_CONTEXTMENUTVOPTIONITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(fi.welnevik.R.layout.fragment_context_menu, LAYOUT_FRAGMENTCONTEXTMENU);
    INTERNAL_LAYOUT_ID_LOOKUP.put(fi.welnevik.R.layout.fragment_example_content, LAYOUT_FRAGMENTEXAMPLECONTENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(fi.welnevik.R.layout.fragment_log_out_all_message, LAYOUT_FRAGMENTLOGOUTALLMESSAGE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(fi.welnevik.R.layout.fragment_tv_context_menu, LAYOUT_FRAGMENTTVCONTEXTMENU);
    INTERNAL_LAYOUT_ID_LOOKUP.put(fi.welnevik.R.layout.fragment_upsell_message, LAYOUT_FRAGMENTUPSELLMESSAGE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(fi.welnevik.R.layout.layout_clip_details, LAYOUT_LAYOUTCLIPDETAILS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(fi.welnevik.R.layout.layout_error_retry, LAYOUT_LAYOUTERRORRETRY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(fi.welnevik.R.layout.layout_spinner_black_background, LAYOUT_LAYOUTSPINNERBLACKBACKGROUND);
    INTERNAL_LAYOUT_ID_LOOKUP.put(fi.welnevik.R.layout.layout_spinner_transparent_background, LAYOUT_LAYOUTSPINNERTRANSPARENTBACKGROUND);
  }

  @Override
  public final ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // For an id not in the table, get yields 0, the test below fails, and the method returns null
    // at the end.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Each layout is recognised by this plain tag on its root view; without a tag no layout can
      // be matched, so the call fails instead of returning null.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_CELLTVHUBMENULOGO: {
          // Example: a root view tagged "layout/cell_tv_hub_menu_logo_0" gets a binding. Any other
          // tag for this layout throws IllegalArgumentException, and the message includes the tag
          // that was received.
          if ("layout/cell_tv_hub_menu_logo_0".equals(tag)) {
            // Only component and view are passed here, unlike the cases that call mapBindings and
            // hand the child views to the constructor.
            return new CellTvHubMenuLogoBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for cell_tv_hub_menu_logo is invalid. Received: " + tag);
        }
        case  LAYOUT_CONTEXTMENUOPTIONITEM: {
          if ("layout/context_menu_option_item_0".equals(tag)) {
            return new ContextMenuOptionItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for context_menu_option_item is invalid. Received: " + tag);
        }
        case  LAYOUT_CONTEXTMENUTVOPTIONITEM: {
          if ("layout/context_menu_tv_option_item_0".equals(tag)) {
            return new ContextMenuTvOptionItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for context_menu_tv_option_item is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTCONTEXTMENU: {
          if ("layout/fragment_context_menu_0".equals(tag)) {
            return new FragmentContextMenuBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_context_menu is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTEXAMPLECONTENT: {
          if ("layout/fragment_example_content_0".equals(tag)) {
            // mapBindings returns an array indexed by binding slot, with the root layout at index
            // 0; each cast below depends on the view type held in that slot.
            Object[] bindings = FragmentExampleContentBindingImpl.mapBindings(component, view);
            BrowseFrameLayout rootLayout = (BrowseFrameLayout) bindings[0];
            Button button = (Button) bindings[1];
            FragmentExampleContentBindingImpl binding = new FragmentExampleContentBindingImpl(component, view,
                rootLayout, button);
            // -1L sets all 64 bits of the dirty mask, so every binding expression is treated as
            // changed before the first evaluation.
            binding.mDirtyFlags = -1L;
            // The plain tag was already compared above, so clearing it here does not affect this
            // call.
            rootLayout.setTag(null);
            // The binding is stored under the dataBinding key, which is separate from the plain
            // tag cleared above.
            view.setTag(fi.welnevik.R.id.dataBinding, binding);
            // Requests evaluation of all expressions; together with the full dirty mask, every
            // bound view gets its initial value.
            binding.invalidateAll();
            return binding;
          }
          throw new IllegalArgumentException("The tag for fragment_example_content is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTLOGOUTALLMESSAGE: {
          if ("layout/fragment_log_out_all_message_0".equals(tag)) {
            return new FragmentLogOutAllMessageBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_log_out_all_message is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTTVCONTEXTMENU: {
          if ("layout/fragment_tv_context_menu_0".equals(tag)) {
            Object[] bindings = FragmentTvContextMenuBindingImpl.mapBindings(component, view);
            // Slots are not in parameter order: secondary text is slot 1 and primary text is slot
            // 2, while the constructor takes primary first.
            TextView primaryText = (TextView) bindings[2];
            TextView secondaryText = (TextView) bindings[1];
            LinearLayout optionsContainer = (LinearLayout) bindings[3];
            ConstraintLayout rootLayout = (ConstraintLayout) bindings[0];
            FragmentTvContextMenuBindingImpl binding = new FragmentTvContextMenuBindingImpl(component, view,
                primaryText, secondaryText, optionsContainer, rootLayout);
            binding.mDirtyFlags = -1L;
            // The plain tags are cleared on all four views passed to the constructor, not only on
            // the root.
            primaryText.setTag(null);
            secondaryText.setTag(null);
            optionsContainer.setTag(null);
            rootLayout.setTag(null);
            view.setTag(fi.welnevik.R.id.dataBinding, binding);
            binding.invalidateAll();
            return binding;
          }
          throw new IllegalArgumentException("The tag for fragment_tv_context_menu is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTUPSELLMESSAGE: {
          if ("layout/fragment_upsell_message_0".equals(tag)) {
            return new FragmentUpsellMessageBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_upsell_message is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTCLIPDETAILS: {
          if ("layout/layout_clip_details_0".equals(tag)) {
            Object[] bindings = LayoutClipDetailsBindingImpl.mapBindings(component, view);
            ConstraintLayout rootLayout = (ConstraintLayout) bindings[0];
            // Slot order for this layout: 0 root, 1 title, 2 subtitle, 3 description, 4 icon; the
            // constructor receives them in a different order.
            TextView descriptionText = (TextView) bindings[3];
            ImageView iconImage = (ImageView) bindings[4];
            TextView titleText = (TextView) bindings[1];
            TextView subtitleText = (TextView) bindings[2];
            LayoutClipDetailsBindingImpl binding = new LayoutClipDetailsBindingImpl(component, view, rootLayout,
                descriptionText, iconImage, titleText, subtitleText);
            binding.mDirtyFlags = -1L;
            rootLayout.setTag(null);
            view.setTag(fi.welnevik.R.id.dataBinding, binding);
            binding.invalidateAll();
            return binding;
          }
          throw new IllegalArgumentException("The tag for layout_clip_details is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTERRORRETRY: {
          if ("layout/layout_error_retry_0".equals(tag)) {
            Object[] bindings = LayoutErrorRetryBindingImpl.mapBindings(component, view);
            // Slot order for this layout: 0 root, 1 start guideline, 2 end guideline, 3 bottom
            // guideline, 4 title, 5 message, 6 retry button; only the root and the retry button go
            // to the constructor.
            Guideline bottomGuideline = (Guideline) bindings[3];
            Guideline endGuideline = (Guideline) bindings[2];
            TextView messageText = (TextView) bindings[5];
            ConstraintLayout rootLayout = (ConstraintLayout) bindings[0];
            TextView titleText = (TextView) bindings[4];
            Guideline startGuideline = (Guideline) bindings[1];
            Button retryButton = (Button) bindings[6];
            LayoutErrorRetryBindingImpl binding = new LayoutErrorRetryBindingImpl(component, view, rootLayout,
                retryButton);
            binding.mDirtyFlags = -1L;
            rootLayout.setTag(null);
            view.setTag(fi.welnevik.R.id.dataBinding, binding);
            binding.invalidateAll();
            return binding;
          }
          throw new IllegalArgumentException("The tag for layout_error_retry is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTSPINNERBLACKBACKGROUND: {
          if ("layout/layout_spinner_black_background_0".equals(tag)) {
            Object[] bindings = LayoutSpinnerBlackBackgroundBindingImpl.mapBindings(component, view);
            // Slot 0 is the root and slot 1 the progress bar, and both are passed to the
            // constructor.
            FrameLayout rootLayout = (FrameLayout) bindings[0];
            ProgressBar progressBar = (ProgressBar) bindings[1];
            LayoutSpinnerBlackBackgroundBindingImpl binding = new LayoutSpinnerBlackBackgroundBindingImpl(component,
                view, rootLayout, progressBar);
            binding.mDirtyFlags = -1L;
            rootLayout.setTag(null);
            view.setTag(fi.welnevik.R.id.dataBinding, binding);
            binding.invalidateAll();
            return binding;
          }
          throw new IllegalArgumentException("The tag for layout_spinner_black_background is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTSPINNERTRANSPARENTBACKGROUND: {
          if ("layout/layout_spinner_transparent_background_0".equals(tag)) {
            Object[] bindings = LayoutSpinnerTransparentBackgroundBindingImpl.mapBindings(component, view);
            // Here the root is a RelativeLayout, and the constructor takes only the root, not the
            // progress bar from slot 1.
            RelativeLayout rootLayout = (RelativeLayout) bindings[0];
            ProgressBar progressBar = (ProgressBar) bindings[1];
            LayoutSpinnerTransparentBackgroundBindingImpl binding = new LayoutSpinnerTransparentBackgroundBindingImpl(component,
                view, rootLayout);
            binding.mDirtyFlags = -1L;
            rootLayout.setTag(null);
            view.setTag(fi.welnevik.R.id.dataBinding, binding);
            binding.invalidateAll();
            return binding;
          }
          throw new IllegalArgumentException("The tag for layout_spinner_transparent_background is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public final ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // Returning early on an empty array keeps the views[0] read below from going out of bounds.
    if(views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is checked; the remaining views are not inspected.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    // Every path that does not throw ends here, so this overload returns null for both known and
    // unknown layout ids.
    return null;
  }

  @Override
  public final List<DataBinderMapper> collectDependencies() {
    // The two mappers are added in a fixed order: the base adapters mapper first, then the second
    // module's mapper.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(2);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new se.tv4.nordicplayer.DataBinderMapperImpl());
    return result;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get gives null for a missing key, so an id outside 0 to 7 yields null rather
    // than an exception.
    return InnerBrLookup.sKeys.get(localId);
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag is answered with 0, the same "no layout" value returned for an unknown tag,
    // because HashMap.get could otherwise be called with null.
    if (tag == null) {
      return 0;
    }
    Integer layoutId = InnerLayoutIdLookup.sKeys.get(tag);
    // The null check guards the unboxing; an unknown tag such as "layout/other_0" returns 0
    // instead of throwing NullPointerException.
    return layoutId == null ? 0 : layoutId;
  }

  /**
   * Maps numeric property ids to their names. Example: 4 gives "isLoading", and 0 gives "_all".
   */
  public static class InnerBrLookup {
    /**
     * Eight entries, with keys 0 to 7 and no gaps.
     */
    static final SparseArray<String> sKeys = new SparseArray<String>(8);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "assetDetails");
      sKeys.put(2, "description");
      sKeys.put(3, "iconResId");
      sKeys.put(4, "isLoading");
      sKeys.put(5, "subtitle");
      sKeys.put(6, "tierName");
      sKeys.put(7, "title");
    }
  }

  /**
   * Holds the inverse of the tag checks in getDataBinder: each tag string maps to the same
   * resource id used as a key in INTERNAL_LAYOUT_ID_LOOKUP.
   */
  public static class InnerLayoutIdLookup {
    /**
     * The keys must match the strings compared in the switch exactly. If they differ, getLayoutId
     * returns 0 for a tag that getDataBinder would accept.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(12);

    static {
      sKeys.put("layout/cell_tv_hub_menu_logo_0", fi.welnevik.R.layout.cell_tv_hub_menu_logo);
      sKeys.put("layout/context_menu_option_item_0", fi.welnevik.R.layout.context_menu_option_item);
      sKeys.put("layout/context_menu_tv_option_item_0", fi.welnevik.R.layout.context_menu_tv_option_item);
      sKeys.put("layout/fragment_context_menu_0", fi.welnevik.R.layout.fragment_context_menu);
      sKeys.put("layout/fragment_example_content_0", fi.welnevik.R.layout.fragment_example_content);
      sKeys.put("layout/fragment_log_out_all_message_0", fi.welnevik.R.layout.fragment_log_out_all_message);
      sKeys.put("layout/fragment_tv_context_menu_0", fi.welnevik.R.layout.fragment_tv_context_menu);
      sKeys.put("layout/fragment_upsell_message_0", fi.welnevik.R.layout.fragment_upsell_message);
      sKeys.put("layout/layout_clip_details_0", fi.welnevik.R.layout.layout_clip_details);
      sKeys.put("layout/layout_error_retry_0", fi.welnevik.R.layout.layout_error_retry);
      sKeys.put("layout/layout_spinner_black_background_0", fi.welnevik.R.layout.layout_spinner_black_background);
      sKeys.put("layout/layout_spinner_transparent_background_0", fi.welnevik.R.layout.layout_spinner_transparent_background);
    }
  }
}
