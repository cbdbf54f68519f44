package ads;

import com.velnodex.admanagement.Advert;
import com.velnodex.admanagement.Session;
import com.velnodex.admanagement.TrackingReport;

/** An advert of a DAI (server-side inserted) break that the velnodex session reports as started. */
public class YospaceAd implements Ad {
    private final Advert advert;
    private final Session session;

    public YospaceAd(Advert advert, Session session) {
        this.advert = advert;
        this.session = session;
    }

    public String getIdentifier() {
        return advert.adId;
    }

    /** The ad unit's name; the advert has no title of its own. */
    public String getTitle() {
        return advert.adUnitId;
    }

    @Override
    public int getPodOrder() {
        return advert.sequence;
    }

    @Override
    public long getDuration() {
        return advert.getDuration();
    }

    @Override
    public String getClickThroughUrl() {
        return advert.linearCreative == null || advert.linearCreative.clicks == null
                ? null : advert.linearCreative.clicks.clickThroughUrl;
    }

    /** Sends the advert's click-tracking reports through the session. */
    @Override
    public void trackClick() {
        if (advert.linearCreative == null || advert.linearCreative.clicks == null) {
            return;
        }
        for (String url : advert.linearCreative.clicks.clickTrackingUrls) {
            session.sendTrackingEvent(new TrackingReport("ClickTracking", url));
        }
    }
}
