/*
 * Channel is a Video that also carries EPG fields and maps its numeric id to a color and to
 * drawable icons. It does this with switches over fixed id constants, falling back to a default
 * color, or to -1 for icons. @Parcel lets Channel$$Parcelable serialize its fields.
 */
package fi.welnevik.domain;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;

import fi.welnevik.R;

import java.util.List;

import org.parceler.Parcel;

@Parcel
public class Channel extends Video {

  /**
   * The switches below compare these ids with the channel id after narrowing it to int.
   */
  private static final int ID_CMORE_TENNIS = 159416;

  private static final int ID_CMORE_GOLF = 159417;

  private static final int ID_MAX = 159418;

  private static final int ID_SPORT1 = 159412;

  private static final int ID_SPORT2 = 159414;

  private static final int ID_MTV3 = 261752;

  private static final int ID_SUB = 261753;

  private static final int ID_AVA = 261756;

  private static final int ID_JUNIORI = 712390;

  private static final int ID_UUTISET = 1200082;


  public String epgUrl;

  public List<Video> epgVideos;

  public String epg;

  public int order;

  // Color of the channel
  @ColorRes
  public int getColor() {
    // The five sport ids share R.color.sport, and any unlisted id gets brand_color_red.
    switch ((int) getId()) {
      case ID_SPORT1:
      case ID_SPORT2:
      case ID_CMORE_TENNIS:
      case ID_CMORE_GOLF:
      case ID_MAX:
        return R.color.sport;

      case ID_MTV3:
        return R.color.mtv3;

      case ID_SUB:
        return R.color.sub;

      case ID_AVA:
        return R.color.ava;

      default:
        return R.color.brand_color_red;
    }
  }

  public String getEpgUrl() {
    return epgUrl;
  }

  @DrawableRes
  public int getIcon() {
    return getIcon(getId());
  }

  public int getIconPNG() {
    // Reads the id field directly rather than getId(), and also maps ID_UUTISET, which getIcon
    // does not; callers must treat -1 as no drawable.
    switch ((int) id) {
      case ID_MTV3:
        return R.drawable.mtv;

      case ID_SUB:
        return R.drawable.sub;

      case ID_AVA:
        return R.drawable.ava;

      case ID_UUTISET:
        return R.drawable.logo_uutiset;

    }
    return -1;
  }

  @DrawableRes
  public static int getIcon(long id) {
    // Returns -1 for any id without a tab icon, so callers must check the result before using it
    // as a resource.
    switch ((int) id) {
      case ID_MTV3:
        return R.drawable.ic_tab_channel_mtv3;

      case ID_SUB:
        return R.drawable.ic_tab_channel_sub;

      case ID_AVA:
        return R.drawable.ic_tab_channel_ava;

      default:
        return -1;
    }
  }

  @Override
  public Channel getChannel() {
    // Overrides Video's getChannel, so code holding a Video gets the object itself back when that
    // Video is a Channel.
    return this;
  }

}
