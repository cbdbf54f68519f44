// Stand-in for the OneTrust consent SDK (not served by any registry here): only the members this app calls.
package com.onetrust.otpublishers.headless.Public.DataModel;

/** Optional start parameters; this app passes none. */
public class OTSdkParams {
}
