// Stand-in for the Adobe Experience Platform Mobile SDK (not served by any registry here): only the members this app calls.
package com.adobe.marketing.mobile.edge.media.internal;

import com.adobe.marketing.mobile.Extension;

public class MediaExtension extends Extension {
    @Override
    protected String getName() {
        return "com.adobe.edge.media";
    }
}
