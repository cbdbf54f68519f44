// Stand-in for the Adobe Experience Platform Mobile SDK (not served by any registry here): only the members this app calls.
package com.adobe.marketing.mobile.signal.internal;

import com.adobe.marketing.mobile.Extension;

public class SignalExtension extends Extension {
    @Override
    protected String getName() {
        return "com.adobe.module.signal";
    }
}
