/*
 * Collects the views of the TV player's channels overlay from an already inflated view, without
 * requiring any of them to be present. bind looks up every id with findViewById and hands all the
 * results to the private constructor, so an absent view just leaves its field null. The public
 * constructor fills only the first seven view fields and leaves the channels, live-now and
 * later-titles fields null. Code that reads those fields therefore needs a binding made by bind.
 */
package se.tv4.tv4playtab.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;

import fi.welnevik.R;

import com.google.android.material.progressindicator.LinearProgressIndicator;

import se.tv4.tv4play.ui.tv.lists.basic.TV4BasicListView;

public final class OverlayPlayerChannelsTvBinding implements ViewBinding {
  /**
   * Kept as the plain View that bind or a constructor received; it is neither cast nor checked.
   */
  public final View rootView;

  public final TV4BasicListView list;

  public final TextView title;

  /**
   * A ConstraintLayout Group, whose visibility applies to every view it references.
   */
  public final Group epgGroup;

  public final TextView divider;

  /**
   * A Material LinearProgressIndicator; the live-now progress field uses the same type.
   */
  public final LinearProgressIndicator epgProgressBar;

  /**
   * nextLabel and nextProgramTitle are set by both constructors.
   */
  public final TextView nextLabel;

  public final TextView nextProgramTitle;

  /**
   * From here down, fields are filled only through the private constructor; the public constructor
   * sets all of them to null.
   */
  public final TV4BasicListView channels;

  public final LinearLayout liveNow;

  public final TextView liveNowTitle;

  public final TextView liveNowTime;

  public final LinearProgressIndicator liveNowProgress;

  public final TextView liveNowBody;

  public final TextView laterTitlesTitle;

  public final TextView laterTitlesItem1Title;

  /**
   * The separators are typed View, so the layout may use any view class for them.
   */
  public final View laterTitlesItem1Separator;

  public final TextView laterTitlesItem1Time;

  public final TextView laterTitlesItem2Title;

  public final View laterTitlesItem2Separator;

  public final TextView laterTitlesItem2Time;

  public final TextView laterTitlesItem3Title;

  public final View laterTitlesItem3Separator;

  public final TextView laterTitlesItem3Time;

  /**
   * Keeps list, title, epgGroup, divider, epgProgressBar, nextLabel and nextProgramTitle.
   * channelName, clock, both program titles, epgStartTime, the error and loading texts and
   * progressBar are accepted but not stored.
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
      this.channels = null;
      this.liveNow = null;
      this.liveNowTitle = null;
      this.liveNowTime = null;
      this.liveNowProgress = null;
      this.liveNowBody = null;
      this.laterTitlesTitle = null;
      this.laterTitlesItem1Title = null;
      this.laterTitlesItem1Separator = null;
      this.laterTitlesItem1Time = null;
      this.laterTitlesItem2Title = null;
      this.laterTitlesItem2Separator = null;
      this.laterTitlesItem2Time = null;
      this.laterTitlesItem3Title = null;
      this.laterTitlesItem3Separator = null;
      this.laterTitlesItem3Time = null;
      }

  /**
   * Stores each argument in the field of the same name; bind calls this with every view it looked
   * up.
   */
  private OverlayPlayerChannelsTvBinding(View rootView,
      TV4BasicListView list,
      TextView title,
      Group epgGroup,
      TextView divider,
      LinearProgressIndicator epgProgressBar,
      TextView nextLabel,
      TextView nextProgramTitle,
      TV4BasicListView channels,
      LinearLayout liveNow,
      TextView liveNowTitle,
      TextView liveNowTime,
      LinearProgressIndicator liveNowProgress,
      TextView liveNowBody,
      TextView laterTitlesTitle,
      TextView laterTitlesItem1Title,
      View laterTitlesItem1Separator,
      TextView laterTitlesItem1Time,
      TextView laterTitlesItem2Title,
      View laterTitlesItem2Separator,
      TextView laterTitlesItem2Time,
      TextView laterTitlesItem3Title,
      View laterTitlesItem3Separator,
      TextView laterTitlesItem3Time) {
    this.rootView = rootView;
    this.list = list;
    this.title = title;
    this.epgGroup = epgGroup;
    this.divider = divider;
    this.epgProgressBar = epgProgressBar;
    this.nextLabel = nextLabel;
    this.nextProgramTitle = nextProgramTitle;
    this.channels = channels;
    this.liveNow = liveNow;
    this.liveNowTitle = liveNowTitle;
    this.liveNowTime = liveNowTime;
    this.liveNowProgress = liveNowProgress;
    this.liveNowBody = liveNowBody;
    this.laterTitlesTitle = laterTitlesTitle;
    this.laterTitlesItem1Title = laterTitlesItem1Title;
    this.laterTitlesItem1Separator = laterTitlesItem1Separator;
    this.laterTitlesItem1Time = laterTitlesItem1Time;
    this.laterTitlesItem2Title = laterTitlesItem2Title;
    this.laterTitlesItem2Separator = laterTitlesItem2Separator;
    this.laterTitlesItem2Time = laterTitlesItem2Time;
    this.laterTitlesItem3Title = laterTitlesItem3Title;
    this.laterTitlesItem3Separator = laterTitlesItem3Separator;
    this.laterTitlesItem3Time = laterTitlesItem3Time;
  }

  /**
   * Binds the views of overlay_player_channels_tv, a merge layout, inflated into rootView.
   */
  public static OverlayPlayerChannelsTvBinding bind(View rootView) {
    // findViewById searches rootView and all its descendants and returns null for a missing id, so
    // none of these lookups throws for an absent view. A view of another class under the same id
    // throws ClassCastException at the assignment.
    TV4BasicListView list = rootView.findViewById(R.id.list);
    TextView title = rootView.findViewById(R.id.title);
    Group epgGroup = rootView.findViewById(R.id.epg_group);
    TextView divider = rootView.findViewById(R.id.divider);
    LinearProgressIndicator epgProgressBar = rootView.findViewById(R.id.epg_progress_bar);
    TextView nextLabel = rootView.findViewById(R.id.next_label);
    TextView nextProgramTitle = rootView.findViewById(R.id.next_program_title);
    TV4BasicListView channels = rootView.findViewById(R.id.channels);
    LinearLayout liveNow = rootView.findViewById(R.id.live_now);
    TextView liveNowTitle = rootView.findViewById(R.id.live_now_title);
    TextView liveNowTime = rootView.findViewById(R.id.live_now_time);
    LinearProgressIndicator liveNowProgress = rootView.findViewById(R.id.live_now_progress);
    TextView liveNowBody = rootView.findViewById(R.id.live_now_body);
    TextView laterTitlesTitle = rootView.findViewById(R.id.later_titles_title);
    TextView laterTitlesItem1Title = rootView.findViewById(R.id.later_titles_item1_title);
    // Each later-titles item is a title, a separator and a time, looked up by ids item1 to item3.
    View laterTitlesItem1Separator = rootView.findViewById(R.id.later_titles_item1_separator);
    TextView laterTitlesItem1Time = rootView.findViewById(R.id.later_titles_item1_time);
    TextView laterTitlesItem2Title = rootView.findViewById(R.id.later_titles_item2_title);
    View laterTitlesItem2Separator = rootView.findViewById(R.id.later_titles_item2_separator);
    TextView laterTitlesItem2Time = rootView.findViewById(R.id.later_titles_item2_time);
    TextView laterTitlesItem3Title = rootView.findViewById(R.id.later_titles_item3_title);
    View laterTitlesItem3Separator = rootView.findViewById(R.id.later_titles_item3_separator);
    TextView laterTitlesItem3Time = rootView.findViewById(R.id.later_titles_item3_time);
    // Arguments must follow the private constructor's order exactly; most are TextViews, so
    // swapping two would still compile and bind the wrong views.
    return new OverlayPlayerChannelsTvBinding(rootView, list, title, epgGroup, divider, epgProgressBar, nextLabel, nextProgramTitle, channels, liveNow, liveNowTitle, liveNowTime, liveNowProgress, liveNowBody, laterTitlesTitle, laterTitlesItem1Title, laterTitlesItem1Separator, laterTitlesItem1Time, laterTitlesItem2Title, laterTitlesItem2Separator, laterTitlesItem2Time, laterTitlesItem3Title, laterTitlesItem3Separator, laterTitlesItem3Time);
  }

  /**
   * Returns the view given to bind or to a constructor, without casting it.
   */
  @Override
  public final View getRoot() {
    return rootView;
  }

}
