// Stand-in for the velnodex admanagement SDK (not served by any registry here): only the members this app calls.
package com.velnodex.admanagement;

/** One Wrapper level an advert came through; nestedWrapper is the wrapper it was found in. */
public final class AdvertWrapper {
    public final String identifier;
    public final String creativeId;
    public final String adSystem;
    public AdvertWrapper nestedWrapper;

    public AdvertWrapper(String identifier, String creativeId, String adSystem) {
        this.identifier = identifier;
        this.creativeId = creativeId;
        this.adSystem = adSystem;
    }

    @Override
    public String toString() {
        return " - id:" + identifier + " creativeId:" + creativeId + " adSystem:" + adSystem
                + (nestedWrapper == null ? "" : "\n" + nestedWrapper);
    }
}
