package se.tv4.tv4playtab.databinding;

import android.view.View;

import androidx.viewbinding.ViewBinding;

/**
 * Wraps a given view with no lookup or null check.
 */
public final class NextProgramViewBinding implements ViewBinding {
  public final View rootView;

  public NextProgramViewBinding(View rootView) {
    this.rootView = rootView;
      }

  @Override
  public final View getRoot() {
    return rootView;
  }

}
