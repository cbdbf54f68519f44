/*
 * A binding that holds no views: getRoot returns null, so it offers callers no root to attach.
 */
package se.tv4.tv4playtab.databinding;

import android.view.View;

import androidx.viewbinding.ViewBinding;

public final class LayoutVotingToasterBinding implements ViewBinding {
  public LayoutVotingToasterBinding() {
    }

  @Override
  public final View getRoot() {
    return null;
  }

}
