// Stand-in for the velmenix pulse SDK (not served by any registry here): only the members this app calls.
package com.velmenix.pulse;

import java.net.URI;
import java.net.URL;
import java.util.ArrayList;

/** One ad of a pod: inline, or a wrapper to be followed through wrapperUrl. */
final class Ad implements Trackable {
    public enum Type { INVENTORY, IMAGESET_OVERLAY, SPLASH_OVERLAY, STANDARD_OVERLAY, VIDEO_OVERLAY, STANDARD_SPLASH, STANDARD_SPOT, UNKNOWN }

    public Type type;
    /** The VAST Ad's id, its title and its creative's id. */
    public String id;
    public String title;
    public String creativeId;
    /** Where a tap on the ad leads (ClickThrough or NonLinearClickThrough); null for none. */
    public URI clickThrough;
    public int sequence;
    public int passbackIndex;
    public float timeout;
    public boolean wrapped;
    public URL wrapperUrl;
    public ArrayList<Ad> wrappers = new ArrayList<>();
    public final SessionContext context = new SessionContext();
    public final ArrayList<LinearCreative> linearCreatives = new ArrayList<>();
    public final ArrayList<NonLinearCreative> nonLinearCreatives = new ArrayList<>();
    public Object extensions;
    public final ArrayList<AdCategory> categories = new ArrayList<>();
    public AdPricing pricing;
    public final ArrayList<AdVerification> verifications = new ArrayList<>();
    public final ArrayList<AdSurvey> surveys = new ArrayList<>();
    public final ArrayList<BaseCreative> creatives = new ArrayList<>();
    public final ArrayList<CompanionCreative> companions = new ArrayList<>();
    public boolean preload;
    public ArrayList<Ad> passbackAds;
    public PulseAdPodContext pod;

    @Override
    public SessionContext getContext() {
        return context;
    }
}
