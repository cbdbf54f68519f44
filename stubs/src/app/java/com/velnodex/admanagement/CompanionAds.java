// Stand-in for the velnodex admanagement SDK (not served by any registry here): only the members this app calls.
package com.velnodex.admanagement;

import java.util.ArrayList;
import java.util.List;

/** The CompanionAds block of an advert with its required attribute. */
public final class CompanionAds {
    public final String required;
    public final List<CompanionCreative> creatives;

    public CompanionAds() {
        this(null, new ArrayList<CompanionCreative>());
    }

    public CompanionAds(String required, ArrayList<CompanionCreative> creatives) {
        this.required = required;
        this.creatives = creatives;
    }

    @Override
    public String toString() {
        return "\n* Companion creative(s): " + creatives.size() + " required:" + required + " " + creatives;
    }
}
