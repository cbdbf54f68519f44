/*
 * Inflates the episode cell and keeps typed references to its text, image, progress, rating and
 * label children together with the ConstraintLayout root. The two-argument inflate looks up ten
 * ids in a fixed order and throws naming the first one that is missing. The three-argument inflate
 * wraps it and attaches the root to parent only after every check has passed. Field names drop the
 * episode_ prefix of their ids, so a field's name does not always match its id.
 */
package se.tv4.tv4playtab.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.welnevik.R;

import se.tv4.tv4play.ui.common.widgets.labels.TV4Label;
import se.tv4.tv4play.ui.common.widgets.parentalrating.ParentalRatingView;

public final class CellTv4EpisodeBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * Holds the child with id episode_description.
   */
  @NonNull
  public final TextView description;

  /**
   * Holds the child with id episode_metadata_label.
   */
  @NonNull
  public final TextView metadataLabel;

  /**
   * Holds the child with id episode_metadata_rating.
   */
  @NonNull
  public final ParentalRatingView rating;

  /**
   * Holds the child with id episode_progress.
   */
  @NonNull
  public final ProgressBar progressBar;

  /**
   * Holds the child with id episode_thumbnail.
   */
  @NonNull
  public final ImageView thumbnail;

  /**
   * Holds the child with id episode_title.
   */
  @NonNull
  public final TextView title;

  /**
   * Holds the child with id episode_upsell_label.
   */
  @NonNull
  public final TextView upsellLabel;

  /**
   * Holds the child with the plain id label, which has no episode_ prefix.
   */
  @NonNull
  public final TV4Label label;

  /**
   * Holds the child with id tv4_episode_list_item_image_container, a different view from rootView.
   */
  @NonNull
  public final ConstraintLayout imageContainer;

  /**
   * Arguments are positional, and description, metadataLabel, title and upsellLabel are all
   * TextView, so swapping two of them still compiles but binds the wrong views.
   */
  public CellTv4EpisodeBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView description, @NonNull TextView metadataLabel,
      @NonNull ParentalRatingView rating, @NonNull ProgressBar progressBar,
      @NonNull ImageView thumbnail, @NonNull TextView title, @NonNull TextView upsellLabel,
      @NonNull TV4Label label, @NonNull ConstraintLayout imageContainer) {
    this.rootView = rootView;
    this.description = description;
    this.metadataLabel = metadataLabel;
    this.rating = rating;
    this.progressBar = progressBar;
    this.thumbnail = thumbnail;
    this.title = title;
    this.upsellLabel = upsellLabel;
    this.label = label;
    this.imageContainer = imageContainer;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }

  @NonNull
  public static CellTv4EpisodeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // All ten lookups run inside this call, so parent changes only when the whole layout is valid.
    // A true attachToParent requires a non-null parent.
    CellTv4EpisodeBinding binding = inflate(inflater, parent);
    if (attachToParent) {
      parent.addView(binding.getRoot());
    }
    return binding;
  }

  @NonNull
  public static CellTv4EpisodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent) {
    View root = inflater.inflate(R.layout.cell_tv4_episode, parent, false);
    // Tracks the id being checked, so the order of the lookups decides which id is reported when
    // several are missing.
    int viewId;
    missingId: {
      viewId = R.id.episode_description;
      TextView episodeDescription = (TextView) ViewBindings.findChildViewById(root, viewId);
      if (episodeDescription == null) {
        break missingId;
      }
      // episode_metadata is required: a layout without it fails here, before its label and rating
      // are checked.
      viewId = R.id.episode_metadata;
      ConstraintLayout episodeMetadata =
          (ConstraintLayout) ViewBindings.findChildViewById(root, viewId);
      if (episodeMetadata == null) {
        break missingId;
      }
      viewId = R.id.episode_metadata_label;
      TextView episodeMetadataLabel = (TextView) ViewBindings.findChildViewById(root, viewId);
      if (episodeMetadataLabel == null) {
        break missingId;
      }
      viewId = R.id.episode_metadata_rating;
      ParentalRatingView episodeMetadataRating =
          (ParentalRatingView) ViewBindings.findChildViewById(root, viewId);
      if (episodeMetadataRating == null) {
        break missingId;
      }
      viewId = R.id.episode_progress;
      ProgressBar episodeProgress = (ProgressBar) ViewBindings.findChildViewById(root, viewId);
      if (episodeProgress == null) {
        break missingId;
      }
      viewId = R.id.episode_thumbnail;
      ImageView episodeThumbnail = (ImageView) ViewBindings.findChildViewById(root, viewId);
      if (episodeThumbnail == null) {
        break missingId;
      }
      viewId = R.id.episode_title;
      TextView episodeTitle = (TextView) ViewBindings.findChildViewById(root, viewId);
      if (episodeTitle == null) {
        break missingId;
      }
      viewId = R.id.episode_upsell_label;
      TextView episodeUpsellLabel = (TextView) ViewBindings.findChildViewById(root, viewId);
      if (episodeUpsellLabel == null) {
        break missingId;
      }
      viewId = R.id.label;
      TV4Label l = (TV4Label) ViewBindings.findChildViewById(root, viewId);
      if (l == null) {
        break missingId;
      }
      // This cast sits between two lookups, so a wrong root type throws ClassCastException only
      // after the first nine children are found.
      ConstraintLayout rootView = (ConstraintLayout) root;
      viewId = R.id.tv4_episode_list_item_image_container;
      ConstraintLayout tv4EpisodeListItemImageContainer =
          (ConstraintLayout) ViewBindings.findChildViewById(root, viewId);
      if (tv4EpisodeListItemImageContainer == null) {
        break missingId;
      }

      return new CellTv4EpisodeBinding(rootView, episodeDescription,
          episodeMetadataLabel, episodeMetadataRating, episodeProgress, episodeThumbnail,
          episodeTitle, episodeUpsellLabel, l, tv4EpisodeListItemImageContainer);
    }
    // Example: if every id up to label is present but the image container is missing, viewId is
    // tv4_episode_list_item_image_container when the block is left, and the message names it.
    String resourceName = root.getResources().getResourceName(viewId);
    throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
  }
}
