package se.tv4.tv4playtab.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

/**
 * Holds views the caller has already found. Nothing is looked up or checked here.
 */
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

}
