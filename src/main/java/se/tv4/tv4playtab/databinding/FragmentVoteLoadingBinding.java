/*
 * Inflates the vote loading layout without attaching it to parent and wraps its ConstraintLayout
 * root, which is the only view the binding keeps.
 */
package se.tv4.tv4playtab.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.welnevik.R;

public final class FragmentVoteLoadingBinding implements ViewBinding {
  public final ConstraintLayout rootView;

  public FragmentVoteLoadingBinding(ConstraintLayout rootView) {
    this.rootView = rootView;
    }

  @Override
  public final View getRoot() {
    return rootView;
  }

  public static FragmentVoteLoadingBinding inflate(LayoutInflater inflater,
      ViewGroup parent) {
    View root = inflater.inflate(R.layout.fragment_vote_loading, parent, false);
    // progressBar is looked up only so that inflation fails with the missing view's resource name
    // when the layout lacks it; it is not stored, and the cast below throws ClassCastException if
    // the layout's root is not a ConstraintLayout.
    ProgressBar progressBar = ViewBindings.findChildViewById(root, R.id.progressBar);
    if (progressBar == null) {
      String missingId = root.getResources().getResourceName(R.id.progressBar);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    return new FragmentVoteLoadingBinding((ConstraintLayout) root);
  }
}
