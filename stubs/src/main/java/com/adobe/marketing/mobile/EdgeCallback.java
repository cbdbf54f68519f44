// Stand-in for the Adobe Experience Platform Mobile SDK (not served by any registry here): only the members this app calls.
package com.adobe.marketing.mobile;

import java.util.List;

public interface EdgeCallback {
    /** The handles the Edge Network answered with. */
    void onComplete(List<?> handles);
}
