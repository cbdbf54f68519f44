/*
 * Inflates the open/close controller layout and exposes its ConstraintLayout root and the
 * controller LinearLayout.
 */
package se.tv4.tv4playtab.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import fi.welnevik.R;

public final class FragmentVoteOpenCloseControllerBinding implements ViewBinding {
  public final ConstraintLayout rootView;

  public final LinearLayout controller;

  public FragmentVoteOpenCloseControllerBinding(ConstraintLayout rootView,
      LinearLayout controller) {
    this.rootView = rootView;
      this.controller = controller;
    }

  @Override
  public final View getRoot() {
    return rootView;
  }

  public static FragmentVoteOpenCloseControllerBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflating detached and then calling addView keeps the return value as the inflated view
    // rather than parent, which inflate returns when it attaches; with attachToParent true, parent
    // must be non-null.
    View root = inflater.inflate(R.layout.fragment_vote_open_close_controller, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // findViewById yields null here if the layout lacks R.id.controller, and unlike the other
    // bindings nothing throws.
    return new FragmentVoteOpenCloseControllerBinding((ConstraintLayout) root,
        (LinearLayout) root.findViewById(R.id.controller));
  }
}
