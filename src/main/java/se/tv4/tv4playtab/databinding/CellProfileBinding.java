/*
 * Binds a profile cell that is already inflated to typed fields: an avatar image, two action
 * images, an initials text and a name text, all under a ConstraintLayout root. bind looks up the
 * five children in a fixed order. It returns a binding only when all five are present; otherwise
 * it throws naming the first missing id.
 */
package se.tv4.tv4playtab.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.welnevik.R;

public final class CellProfileBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ImageView imageAvatar;

  @NonNull
  public final ImageView imageCenterAction;

  @NonNull
  public final ImageView imageCornerAction;

  @NonNull
  public final TextView textInitials;

  @NonNull
  public final TextView textName;

  public CellProfileBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView imageAvatar,
      @NonNull ImageView imageCenterAction, @NonNull ImageView imageCornerAction,
      @NonNull TextView textInitials, @NonNull TextView textName) {
    this.rootView = rootView;
    this.imageAvatar = imageAvatar;
    this.imageCenterAction = imageCenterAction;
    this.imageCornerAction = imageCornerAction;
    this.textInitials = textInitials;
    this.textName = textName;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }

  @NonNull
  public static CellProfileBinding bind(@NonNull View rootView) {
    // Holds the id of the current lookup. The order of the checks decides which id is reported
    // when several are missing.
    int viewId;
    missingId: {
      viewId = R.id.image_avatar;
      ImageView imageAvatar = (ImageView) ViewBindings.findChildViewById(rootView, viewId);
      if (imageAvatar == null) {
        break missingId;
      }
      viewId = R.id.image_center_action;
      ImageView imageCenterAction = (ImageView) ViewBindings.findChildViewById(rootView, viewId);
      if (imageCenterAction == null) {
        break missingId;
      }
      viewId = R.id.image_corner_action;
      ImageView imageCornerAction = (ImageView) ViewBindings.findChildViewById(rootView, viewId);
      if (imageCornerAction == null) {
        break missingId;
      }
      viewId = R.id.text_initials;
      TextView textInitials = (TextView) ViewBindings.findChildViewById(rootView, viewId);
      if (textInitials == null) {
        break missingId;
      }
      viewId = R.id.text_name;
      TextView textName = (TextView) ViewBindings.findChildViewById(rootView, viewId);
      if (textName == null) {
        break missingId;
      }

      // The root is cast only after all five lookups succeed, so a missing child is reported
      // before any ClassCastException from a wrong root type.
      return new CellProfileBinding((ConstraintLayout) rootView, imageAvatar, imageCenterAction,
          imageCornerAction, textInitials, textName);
    }
    // Example: with image_avatar and image_center_action present but image_corner_action and
    // text_name absent, the third check breaks first, and the message names image_corner_action.
    String resourceName = rootView.getResources().getResourceName(viewId);
    throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
  }
}
