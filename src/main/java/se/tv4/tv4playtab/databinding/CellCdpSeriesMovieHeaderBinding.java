/*
 * Binds the header cell of a series or movie page by finding eighteen child views under an
 * inflated ConstraintLayout root and exposing them, with the root, as final fields. bind walks a
 * fixed list of ids and throws a NullPointerException that names the first required id it cannot
 * find. Three containers must exist even though no field holds them, and four ids are looked up
 * with no check at all. A caller hands bind the root and then reads the fields, because the
 * binding keeps no other state.
 */
package se.tv4.tv4playtab.databinding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.progressindicator.LinearProgressIndicator;

import fi.welnevik.R;

import se.tv4.tv4play.ui.common.widgets.labels.TV4Label;
import se.tv4.tv4play.ui.common.widgets.parentalrating.ParentalRatingView;

public final class CellCdpSeriesMovieHeaderBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final ImageButton addRemoveFavoriteButton;

  @NonNull
  public final ImageView brandedLogo;

  @NonNull
  public final TextView contentDescriptionMetadataCountry;

  @NonNull
  public final TextView contentDescriptionMetadataGenres;

  @NonNull
  public final ParentalRatingView contentDescriptionMetadataRating;

  @NonNull
  public final TextView contentDescriptionMetadataSeasonsNumber;

  @NonNull
  public final TextView contentDescriptionMetadataYear;

  @NonNull
  public final TV4Label editorialInfoLabel;

  @NonNull
  public final ImageView image;

  /**
   * This is typed as a plain View because only the id has to exist, so any view class at
   * image_gradient satisfies bind.
   */
  @NonNull
  public final View imageGradient;

  @NonNull
  public final TV4Label label;

  @NonNull
  public final MaterialButton playButton;

  @NonNull
  public final ImageButton playTrailerButton;

  @NonNull
  public final ImageView programLogo;

  @NonNull
  public final LinearProgressIndicator progress;

  @NonNull
  public final TextView shortPitch;

  @NonNull
  public final ImageButton startoverButton;

  @NonNull
  public final TextView title;

  /**
   * The parameter order must match the positional arguments in bind. Several neighbours share a
   * type, such as the five metadata views, the two TV4Labels and the three ImageButtons, so a swap
   * would still compile but would wire the wrong views.
   */
  public CellCdpSeriesMovieHeaderBinding(@NonNull ConstraintLayout rootLayout,
      @NonNull ImageButton addRemoveFavoriteButton, @NonNull ImageView brandedLogo,
      @NonNull TextView contentDescriptionMetadataCountry,
      @NonNull TextView contentDescriptionMetadataGenres,
      @NonNull ParentalRatingView contentDescriptionMetadataRating,
      @NonNull TextView contentDescriptionMetadataSeasonsNumber,
      @NonNull TextView contentDescriptionMetadataYear, @NonNull TV4Label editorialInfoLabel,
      @NonNull ImageView image, @NonNull View imageGradient, @NonNull TV4Label label,
      @NonNull MaterialButton playButton, @NonNull ImageButton playTrailerButton,
      @NonNull ImageView programLogo, @NonNull LinearProgressIndicator progress,
      @NonNull TextView shortPitch, @NonNull ImageButton startoverButton,
      @NonNull TextView title) {
    this.rootLayout = rootLayout;
    this.addRemoveFavoriteButton = addRemoveFavoriteButton;
    this.brandedLogo = brandedLogo;
    this.contentDescriptionMetadataCountry = contentDescriptionMetadataCountry;
    this.contentDescriptionMetadataGenres = contentDescriptionMetadataGenres;
    this.contentDescriptionMetadataRating = contentDescriptionMetadataRating;
    this.contentDescriptionMetadataSeasonsNumber = contentDescriptionMetadataSeasonsNumber;
    this.contentDescriptionMetadataYear = contentDescriptionMetadataYear;
    this.editorialInfoLabel = editorialInfoLabel;
    this.image = image;
    this.imageGradient = imageGradient;
    this.label = label;
    this.playButton = playButton;
    this.playTrailerButton = playTrailerButton;
    this.programLogo = programLogo;
    this.progress = progress;
    this.shortPitch = shortPitch;
    this.startoverButton = startoverButton;
    this.title = title;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootLayout;
  }

  @NonNull
  public static CellCdpSeriesMovieHeaderBinding bind(@NonNull View rootView) {
    // Leaving the block early means the view with the current id is missing.
    int id;
    // Checks run in this fixed order, so when several views are missing the exception names only
    // the first. For example, a layout lacking both branded_logo and title reports branded_logo.
    missingId: {
      id = R.id.add_remove_favorite_button;
      ImageButton addRemoveFavoriteButton = ViewBindings.findChildViewById(rootView, id);
      if (addRemoveFavoriteButton == null) {
        break missingId;
      }

      id = R.id.branded_logo;
      ImageView brandedLogo = ViewBindings.findChildViewById(rootView, id);
      if (brandedLogo == null) {
        break missingId;
      }

      // This view must be present or bind fails, yet the binding stores no reference to it. The
      // same holds for label_logo_container and program_name_container below.
      id = R.id.button_container;
      ConstraintLayout buttonContainer = ViewBindings.findChildViewById(rootView, id);
      if (buttonContainer == null) {
        break missingId;
      }

      id = R.id.content_description_metadata_country;
      TextView contentDescriptionMetadataCountry = ViewBindings.findChildViewById(rootView, id);
      if (contentDescriptionMetadataCountry == null) {
        break missingId;
      }

      id = R.id.content_description_metadata_genres;
      TextView contentDescriptionMetadataGenres = ViewBindings.findChildViewById(rootView, id);
      if (contentDescriptionMetadataGenres == null) {
        break missingId;
      }

      id = R.id.content_description_metadata_rating;
      ParentalRatingView contentDescriptionMetadataRating =
          ViewBindings.findChildViewById(rootView, id);
      if (contentDescriptionMetadataRating == null) {
        break missingId;
      }

      id = R.id.content_description_metadata_seasons_number;
      TextView contentDescriptionMetadataSeasonsNumber =
          ViewBindings.findChildViewById(rootView, id);
      if (contentDescriptionMetadataSeasonsNumber == null) {
        break missingId;
      }

      id = R.id.content_description_metadata_year;
      TextView contentDescriptionMetadataYear = ViewBindings.findChildViewById(rootView, id);
      if (contentDescriptionMetadataYear == null) {
        break missingId;
      }

      id = R.id.editorial_info_label;
      TV4Label editorialInfoLabel = ViewBindings.findChildViewById(rootView, id);
      if (editorialInfoLabel == null) {
        break missingId;
      }

      // Optional views, not present in every layout variant.
      id = R.id.horizontal_guide_75;
      Guideline horizontalGuide75 = ViewBindings.findChildViewById(rootView, id);

      id = R.id.horizontal_guide_center;
      Guideline horizontalGuideCenter = ViewBindings.findChildViewById(rootView, id);

      id = R.id.image;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.image_gradient;
      View imageGradient = ViewBindings.findChildViewById(rootView, id);
      if (imageGradient == null) {
        break missingId;
      }

      // This lookup has no null check, like the guidelines above, so a layout without
      // info_container still binds, and no field holds the result.
      id = R.id.info_container;
      ConstraintLayout infoContainer = ViewBindings.findChildViewById(rootView, id);

      id = R.id.label;
      TV4Label label = ViewBindings.findChildViewById(rootView, id);
      if (label == null) {
        break missingId;
      }

      // This view is required for bind to succeed but is not kept in a field.
      id = R.id.label_logo_container;
      LinearLayout labelLogoContainer = ViewBindings.findChildViewById(rootView, id);
      if (labelLogoContainer == null) {
        break missingId;
      }

      // As with info_container, the absence of metadata_container is tolerated.
      id = R.id.metadata_container;
      ConstraintLayout metadataContainer = ViewBindings.findChildViewById(rootView, id);

      id = R.id.play_button;
      MaterialButton playButton = ViewBindings.findChildViewById(rootView, id);
      if (playButton == null) {
        break missingId;
      }

      id = R.id.play_trailer_button;
      ImageButton playTrailerButton = ViewBindings.findChildViewById(rootView, id);
      if (playTrailerButton == null) {
        break missingId;
      }

      id = R.id.program_logo;
      ImageView programLogo = ViewBindings.findChildViewById(rootView, id);
      if (programLogo == null) {
        break missingId;
      }

      // This is the last of the three required containers with no field of their own.
      id = R.id.program_name_container;
      LinearLayout programNameContainer = ViewBindings.findChildViewById(rootView, id);
      if (programNameContainer == null) {
        break missingId;
      }

      id = R.id.progress;
      LinearProgressIndicator progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.shortPitch;
      TextView shortPitch = ViewBindings.findChildViewById(rootView, id);
      if (shortPitch == null) {
        break missingId;
      }

      id = R.id.startover_button;
      ImageButton startoverButton = ViewBindings.findChildViewById(rootView, id);
      if (startoverButton == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // This is reached only once every checked id was found. The root cast assumes the layout's
      // top element is a ConstraintLayout and otherwise throws ClassCastException.
      return new CellCdpSeriesMovieHeaderBinding((ConstraintLayout) rootView,
          addRemoveFavoriteButton, brandedLogo, contentDescriptionMetadataCountry,
          contentDescriptionMetadataGenres, contentDescriptionMetadataRating,
          contentDescriptionMetadataSeasonsNumber, contentDescriptionMetadataYear,
          editorialInfoLabel, image, imageGradient, label, playButton, playTrailerButton,
          programLogo, progress, shortPitch, startoverButton, title);
    }
    // If only the title is missing, id is R.id.title here and the message ends in id/title.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
