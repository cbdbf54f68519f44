// Stand-in for the Adobe Experience Platform Mobile SDK (not served by any registry here): only the members this app calls.
package com.adobe.marketing.mobile.userprofile;

import com.adobe.marketing.mobile.Extension;

public class UserProfileExtension extends Extension {
    @Override
    protected String getName() {
        return "com.adobe.module.userProfile";
    }
}
