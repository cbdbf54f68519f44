package ads;

/** An ad that is playing, as AD_STARTED carries it: its position in the break, its length, its click-through
 *  address, and the click to report when the viewer opens that address. */
public interface Ad {

    int getPodOrder();

    /** The ad's length in milliseconds. */
    long getDuration();

    String getClickThroughUrl();

    void trackClick();
}
