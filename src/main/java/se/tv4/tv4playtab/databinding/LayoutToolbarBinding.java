/*
 * Wraps an inflated toolbar whose root is an AppBarLayout. It checks six child views in a fixed
 * order and throws with the resource name of the first one missing. The two radio buttons are
 * required but are not kept as fields; the toolbar, its logo, the radio group and the title text
 * are kept.
 */
package se.tv4.tv4playtab.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;

import fi.welnevik.R;

import se.tv4.tv4play.ui.common.widgets.toolbar.NonClickableToolbar;

public final class LayoutToolbarBinding implements ViewBinding {
  /**
   * The same object as appBarLayout, because bind passes the root for both.
   */
  public final AppBarLayout rootView;

  public final AppBarLayout appBarLayout;

  public final NonClickableToolbar toolbar;

  public final ImageView toolbarLogo;

  public final RadioGroup toolbarRadioGroup;

  public final TextView toolbarTitle;

  public LayoutToolbarBinding(AppBarLayout rootView, AppBarLayout appBarLayout,
      NonClickableToolbar toolbar, ImageView toolbarLogo,
      RadioGroup toolbarRadioGroup, TextView toolbarTitle
      ) {
    this.rootView = rootView;
      this.appBarLayout = appBarLayout;
      this.toolbar = toolbar;
      this.toolbarLogo = toolbarLogo;
      this.toolbarRadioGroup = toolbarRadioGroup;
      this.toolbarTitle = toolbarTitle;
    }

  @Override
  public final View getRoot() {
    return rootView;
  }

  public static LayoutToolbarBinding bind(View rootView) {
      // The cast runs before any lookup, so a root of another type throws ClassCastException even
      // when every child is present.
      AppBarLayout appBarLayout = (AppBarLayout) rootView;
      // id is advanced before each lookup so that it names the view that failed; for example, with
      // radio_one and radio_two found but no toolbar, the message names R.id.toolbar.
      int id = R.id.radio_one;
    RadioButton radioOne = ViewBindings.findChildViewById(rootView, R.id.radio_one);
    if (radioOne != null) {
        id = R.id.radio_two;
      RadioButton radioTwo = ViewBindings.findChildViewById(rootView, R.id.radio_two);
      if (radioTwo != null) {
          id = R.id.toolbar;
        NonClickableToolbar toolbar = ViewBindings.findChildViewById(rootView, R.id.toolbar);
        if (toolbar != null) {
            id = R.id.toolbar_logo;
          ImageView toolbarLogo = ViewBindings.findChildViewById(rootView, R.id.toolbar_logo);
          if (toolbarLogo != null) {
              id = R.id.toolbar_radio_group;
            RadioGroup toolbarRadioGroup = ViewBindings.findChildViewById(rootView, R.id.toolbar_radio_group);
            if (toolbarRadioGroup != null) {
                id = R.id.toolbar_title_textview;
              TextView toolbarTitle = ViewBindings.findChildViewById(rootView, R.id.toolbar_title_textview);
              if (toolbarTitle != null) {
                return new LayoutToolbarBinding(appBarLayout, appBarLayout, toolbar, toolbarLogo, toolbarRadioGroup, toolbarTitle);
              }
            }
          }
        }
      }
    }

    // Reached only when some lookup returned null; getResourceName gives the full
    // package:type/entry name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
