/*
 * Inflates the leanback next-program layout straight into a required parent and uses that parent
 * as the binding's root.
 */
package se.tv4.tv4playtab.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewbinding.ViewBinding;

public final class LeanbackNextProgramViewBinding implements ViewBinding {
  public final View rootView;

  public LeanbackNextProgramViewBinding(View rootView) {
    this.rootView = rootView;
      }

  @Override
  public final View getRoot() {
    return rootView;
  }

  /**
   * Inflates the layout into parent (a merge-style binding), which becomes the root.
   */
  public static LeanbackNextProgramViewBinding inflate(LayoutInflater inflater, ViewGroup parent) {
    // Rejecting null keeps getRoot from returning null, since the root is parent itself.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    inflater.inflate(fi.welnevik.R.layout.leanback_next_program_view, parent);
    return new LeanbackNextProgramViewBinding(parent);
  }

}
