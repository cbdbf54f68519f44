/*
 * Inflates the load-more cell for a content-page list, which is a FrameLayout root around a single
 * ProgressBar. The three-argument inflate delegates to the two-argument one, which inflates the
 * layout, checks that the progress bar exists and wraps both views. Attaching to the parent
 * happens only afterwards and only when asked.
 */
package se.tv4.tv4playtab.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.welnevik.R;

public final class CellContentPageItemLoadMoreBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootLayout;

  @NonNull
  public final ProgressBar progressBar;

  public CellContentPageItemLoadMoreBinding(@NonNull FrameLayout rootLayout,
      @NonNull ProgressBar progressBar) {
    this.rootLayout = rootLayout;
    this.progressBar = progressBar;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootLayout;
  }

  @NonNull
  public static CellContentPageItemLoadMoreBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflation itself never attaches, so when attachToParent is true the root is added here,
    // after the progress-bar check has passed.
    CellContentPageItemLoadMoreBinding binding = inflate(inflater, parent);
    if (attachToParent) {
      parent.addView(binding.getRoot());
    }
    return binding;
  }

  @NonNull
  public static CellContentPageItemLoadMoreBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent) {
    // Because attach is false, parent only shapes the root's LayoutParams. With a null parent no
    // parent-derived params are applied.
    View rootView = inflater.inflate(R.layout.cell_content_page_item_load_more, parent, false);
    // Leaving the block early means the view with the current id is missing.
    int id;
    missingId: {
      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      return new CellContentPageItemLoadMoreBinding((FrameLayout) rootView, progressBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
