// Stand-in for the Adobe Experience Platform Mobile SDK (not served by any registry here): only the members this app calls.
package com.adobe.marketing.mobile;

/** A module registered with MobileCore. */
public abstract class Extension {
    protected abstract String getName();
}
