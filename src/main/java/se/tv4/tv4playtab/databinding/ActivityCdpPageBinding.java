/*
 * Inflates the activity_cdp_page layout and keeps typed references to its ConstraintLayout root
 * and its Toolbar. A caller uses inflate and then reaches the toolbar through the field.
 */
package se.tv4.tv4playtab.databinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import fi.welnevik.R;

public final class ActivityCdpPageBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final Toolbar toolbar;

  public ActivityCdpPageBinding(@NonNull ConstraintLayout rootLayout,
      @NonNull Toolbar toolbar) {
    this.rootLayout = rootLayout;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootLayout;
  }

  @NonNull
  public static ActivityCdpPageBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent with no attach means the root's layout attributes are not turned into
    // LayoutParams, so whatever adds the root later must supply them.
    View root = inflater.inflate(R.layout.activity_cdp_page, null, false);
    return new ActivityCdpPageBinding((ConstraintLayout) root, (Toolbar) root.findViewById(R.id.toolbar));
  }
}
