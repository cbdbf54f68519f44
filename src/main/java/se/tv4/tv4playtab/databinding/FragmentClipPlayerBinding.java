package se.tv4.tv4playtab.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.compose.ui.platform.ComposeView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;

/**
 * View binding of fragment_clip_player. ClipPlayerFragment looks its views up itself and builds this
 * with the views it keeps; the app bar and the next-content container are looked up but not held.
 */
public final class FragmentClipPlayerBinding implements ViewBinding {

  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ComposeView composePlayerView;

  @NonNull
  public final CoordinatorLayout coordinatorLayout;

  @NonNull
  public final LayoutClipDetailsBinding details;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView toolbarTitleTextview;

  public FragmentClipPlayerBinding(@NonNull ConstraintLayout rootView, @NonNull ComposeView composePlayerView,
      @NonNull CoordinatorLayout coordinatorLayout, @NonNull LayoutClipDetailsBinding details,
      @NonNull Toolbar toolbar, @NonNull TextView toolbarTitleTextview) {
    this.rootView = rootView;
    this.composePlayerView = composePlayerView;
    this.coordinatorLayout = coordinatorLayout;
    this.details = details;
    this.toolbar = toolbar;
    this.toolbarTitleTextview = toolbarTitleTextview;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }
}
