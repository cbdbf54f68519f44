/*
 * Inflates one upsell episode item for a RecyclerView and wraps it, requiring eight child views in
 * a fixed order. The three-argument inflate only forwards to the RecyclerView variant. That
 * variant inflates detached, checks each view, and throws a NullPointerException naming the first
 * missing id.
 */
package se.tv4.tv4playtab.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.welnevik.R;

import se.tv4.tv4play.ui.common.widgets.labels.TV4Label;

public final class TvCdpUpsellEpisodeBinding implements ViewBinding {
  public final ConstraintLayout rootView;

  /**
   * Found under R.id.broadcast.
   */
  public final TextView broadcastText;

  public final ProgressBar episodeProgress;

  public final ImageView episodeThumbnail;

  public final TV4Label label;

  public final TextView title;

  /**
   * Looked up by R.id.tv4_episode_list_item_image_container.
   */
  public final ConstraintLayout imageContainer;

  public final TextView upsell;

  public final TextView upsellTierName;

  public TvCdpUpsellEpisodeBinding(ConstraintLayout rootView,
      TextView broadcastText, ProgressBar episodeProgress,
      ImageView episodeThumbnail, TV4Label label, TextView title,
      ConstraintLayout imageContainer, TextView upsell,
      TextView upsellTierName) {
    this.rootView = rootView;
      this.broadcastText = broadcastText;
      this.episodeProgress = episodeProgress;
      this.episodeThumbnail = episodeThumbnail;
      this.label = label;
      this.title = title;
      this.imageContainer = imageContainer;
      this.upsell = upsell;
      this.upsellTierName = upsellTierName;
    }

  @Override
  public final View getRoot() {
    return rootView;
  }

  /** The list-item inflate in the three-argument form; parent is the RecyclerView. */
  public static TvCdpUpsellEpisodeBinding inflate(LayoutInflater inflater,
      android.view.ViewGroup parent, boolean attachToParent) {
    // attachToParent is ignored, and parent must be a RecyclerView or null; any other ViewGroup
    // throws ClassCastException.
    return inflate(inflater, (RecyclerView) parent);
  }

  public static TvCdpUpsellEpisodeBinding inflate(LayoutInflater inflater,
      RecyclerView parent) {
    // Inflating with attachToParent false uses parent only for layout parameters; RecyclerView
    // requires item views that are not yet attached when they are created.
    View root = inflater.inflate(R.layout.tv_cdp_upsell_episode, parent, false);
      // id moves ahead of each lookup so the exception names the failing view; for example, with
      // every view present except upsell, the message names R.id.upsell.
      int id = R.id.broadcast;
    TextView broadcastText = ViewBindings.findChildViewById(root, R.id.broadcast);
    if (broadcastText != null) {
        id = R.id.episode_progress;
      ProgressBar episodeProgress = ViewBindings.findChildViewById(root, R.id.episode_progress);
      if (episodeProgress != null) {
          id = R.id.episode_thumbnail;
        ImageView episodeThumbnail = ViewBindings.findChildViewById(root, R.id.episode_thumbnail);
        if (episodeThumbnail != null) {
            id = R.id.label;
          TV4Label label = ViewBindings.findChildViewById(root, R.id.label);
          if (label != null) {
              id = R.id.title;
            TextView title = ViewBindings.findChildViewById(root, R.id.title);
            if (title != null) {
                // The root is cast only after title is found, so a root of the wrong type with an
                // earlier view missing throws the NullPointerException rather than
                // ClassCastException.
                ConstraintLayout rootLayout = (ConstraintLayout) root;
                id = R.id.tv4_episode_list_item_image_container;
              ConstraintLayout imageContainer = ViewBindings.findChildViewById(root, R.id.tv4_episode_list_item_image_container);
              if (imageContainer != null) {
                  id = R.id.upsell;
                TextView upsell = ViewBindings.findChildViewById(root, R.id.upsell);
                if (upsell != null) {
                    id = R.id.upsell_tier_name;
                  TextView upsellTierName = ViewBindings.findChildViewById(root, R.id.upsell_tier_name);
                  if (upsellTierName != null) {
                    return new TvCdpUpsellEpisodeBinding(rootLayout, broadcastText, episodeProgress, episodeThumbnail, label, title, imageContainer, upsell, upsellTierName);
                  }
                }
              }
            }
          }
        }
      }
    }

    // Reached only when a lookup returned null; the resource name is in the full
    // package:type/entry form.
    String missingId = root.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
