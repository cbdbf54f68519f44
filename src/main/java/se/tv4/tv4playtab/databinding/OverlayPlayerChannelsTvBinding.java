package se.tv4.tv4playtab.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.progressindicator.LinearProgressIndicator;

import se.tv4.tv4play.ui.tv.lists.basic.TV4BasicListView;

/**
 * Only seven of the constructor's views are kept in fields.
 */
public final class OverlayPlayerChannelsTvBinding implements ViewBinding {
  public final View rootView;

  public final TV4BasicListView list;

  public final TextView title;

  public final Group epgGroup;

  public final TextView divider;

  public final LinearProgressIndicator epgProgressBar;

  public final TextView nextLabel;

  public final TextView nextProgramTitle;

  /**
   * The arguments from channelName to progressBar are accepted but not stored, so no field reaches
   * them. progressBar is typed as a TextView.
   */
  public OverlayPlayerChannelsTvBinding(View rootView, TV4BasicListView list,
      TextView channelName, TextView clock, TextView epgProgramTitle,
      TextView epgProgramTitle2, TextView epgStartTime,
      TextView errorBody, TextView errorTitle, TextView loadingText,
      TextView progressBar, TextView title, Group epgGroup,
      TextView divider, LinearProgressIndicator epgProgressBar,
      TextView nextLabel, TextView nextProgramTitle) {
    this.rootView = rootView;
      this.list = list;
      this.title = title;
      this.epgGroup = epgGroup;
      this.divider = divider;
      this.epgProgressBar = epgProgressBar;
      this.nextLabel = nextLabel;
      this.nextProgramTitle = nextProgramTitle;
      }

  @Override
  public final View getRoot() {
    return rootView;
  }

}
