/*
 * Binds the upcoming-episode cell of a content page, tying an inflated ConstraintLayout to its
 * broadcast text, episode card, title and two upsell texts. bind checks seven ids in order and
 * throws on the first missing one, naming it. Two of those ids, the half guideline and the header,
 * must exist even though the binding keeps no field for them.
 */
package se.tv4.tv4playtab.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.welnevik.R;

import se.tv4.tv4play.ui.common.widgets.cards.TV4FullDescriptionCard;

public final class CellCdpUpcomingEpisodeBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final TextView broadcast;

  @NonNull
  public final TV4FullDescriptionCard episodeCard;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView upsell;

  @NonNull
  public final TextView upsellTierName;

  public CellCdpUpcomingEpisodeBinding(@NonNull ConstraintLayout rootLayout,
      @NonNull TextView broadcast, @NonNull TV4FullDescriptionCard episodeCard,
      @NonNull TextView title, @NonNull TextView upsell, @NonNull TextView upsellTierName) {
    this.rootLayout = rootLayout;
    this.broadcast = broadcast;
    this.episodeCard = episodeCard;
    this.title = title;
    this.upsell = upsell;
    this.upsellTierName = upsellTierName;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootLayout;
  }

  @NonNull
  public static CellCdpUpcomingEpisodeBinding bind(@NonNull View rootView) {
    // Leaving the block early means the view with the current id is missing.
    int id;
    missingId: {
      id = R.id.broadcast;
      TextView broadcast = ViewBindings.findChildViewById(rootView, id);
      if (broadcast == null) {
        break missingId;
      }

      id = R.id.episode_card;
      TV4FullDescriptionCard episodeCard = ViewBindings.findChildViewById(rootView, id);
      if (episodeCard == null) {
        break missingId;
      }

      // This is checked only for presence, so a layout missing half_guideline fails to bind even
      // though no field exposes the guideline.
      id = R.id.half_guideline;
      Guideline halfGuideline = ViewBindings.findChildViewById(rootView, id);
      if (halfGuideline == null) {
        break missingId;
      }

      // The header must also exist for bind to succeed, while only title, not header, is handed to
      // the constructor.
      id = R.id.header;
      TextView header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.upsell;
      TextView upsell = ViewBindings.findChildViewById(rootView, id);
      if (upsell == null) {
        break missingId;
      }

      id = R.id.upsell_tier_name;
      TextView upsellTierName = ViewBindings.findChildViewById(rootView, id);
      if (upsellTierName == null) {
        break missingId;
      }

      // The argument order follows the constructor, where three TextViews sit side by side, so
      // swapping title and upsell would still compile but would wire them wrongly.
      return new CellCdpUpcomingEpisodeBinding((ConstraintLayout) rootView, broadcast, episodeCard,
          title, upsell, upsellTierName);
    }
    // This is reached only through break, with id holding the lookup that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
