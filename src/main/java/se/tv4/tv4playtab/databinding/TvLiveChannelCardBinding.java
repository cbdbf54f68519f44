/*
 * Holds the views of one live channel card as fields; the constructor only stores what it is
 * given, and getRoot hands back the card.
 */
package se.tv4.tv4playtab.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import se.tv4.nordicplayer.view.NordicPlayerView;
import se.tv4.tv4play.ui.common.widgets.labels.TV4Label;

/**
 * Binding of tv_live_channel_card as TVLiveChannelCard builds it by hand: the gradient, the
 * logo-and-text group and the two volume icons are looked up there but not kept here.
 */
public final class TvLiveChannelCardBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ImageView channelLogo;

  @NonNull
  public final ConstraintLayout coverLayout;

  /**
   * label is the app's own TV4Label widget, unlike the platform views held beside it.
   */
  @NonNull
  public final TV4Label label;

  @NonNull
  public final FrameLayout muteToggle;

  @NonNull
  public final NordicPlayerView playerView;

  @NonNull
  public final ImageView previewImage;

  @NonNull
  public final TextView programAirTime;

  @NonNull
  public final TextView programTitle;

  @NonNull
  public final ProgressBar progressBar;

  /**
   * No argument is checked for null or looked up here, and the NonNull annotations are only hints,
   * so the caller has to pass the views of one inflated card.
   */
  public TvLiveChannelCardBinding(@NonNull CardView rootView, @NonNull ImageView channelLogo,
      @NonNull ConstraintLayout coverLayout, @NonNull TV4Label label, @NonNull FrameLayout muteToggle,
      @NonNull NordicPlayerView playerView, @NonNull ImageView previewImage,
      @NonNull TextView programAirTime, @NonNull TextView programTitle,
      @NonNull ProgressBar progressBar) {
    this.rootView = rootView;
    this.channelLogo = channelLogo;
    this.coverLayout = coverLayout;
    this.label = label;
    this.muteToggle = muteToggle;
    this.playerView = playerView;
    this.previewImage = previewImage;
    this.programAirTime = programAirTime;
    this.programTitle = programTitle;
    this.progressBar = progressBar;
  }

  /**
   * Narrows ViewBinding's View return type to CardView, so callers get the card without a cast.
   */
  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }
}
