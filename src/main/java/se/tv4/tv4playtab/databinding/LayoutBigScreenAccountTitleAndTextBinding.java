/*
 * Wraps an already inflated view that holds a label TextView and a title TextView, and requires
 * both before it builds the binding.
 */
package se.tv4.tv4playtab.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.welnevik.R;

public final class LayoutBigScreenAccountTitleAndTextBinding implements ViewBinding {
  public final ConstraintLayout rootView;

  public final TextView label;

  public final TextView title;

  public LayoutBigScreenAccountTitleAndTextBinding(ConstraintLayout rootView,
      TextView label, TextView title) {
    this.rootView = rootView;
      this.label = label;
      this.title = title;
    }

  @Override
  public final View getRoot() {
    return rootView;
  }

  public static LayoutBigScreenAccountTitleAndTextBinding bind(View rootView) {
    // id always names the view being looked up, so the exception after the block reports the first
    // one missing; with label present and title absent, for example, it names R.id.title.
    int id = R.id.label;
    missingId: {
      TextView label = ViewBindings.findChildViewById(rootView, R.id.label);
        if (label == null) {
            break missingId;
        }
        id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, R.id.title);
        if (title == null) {
            break missingId;
        }
      // The cast assumes the given view is a ConstraintLayout and throws ClassCastException
      // otherwise.
      return new LayoutBigScreenAccountTitleAndTextBinding((ConstraintLayout) rootView, label,
          title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
