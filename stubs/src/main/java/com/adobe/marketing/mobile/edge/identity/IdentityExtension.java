// Stand-in for the Adobe Experience Platform Mobile SDK (not served by any registry here): only the members this app calls.
package com.adobe.marketing.mobile.edge.identity;

import com.adobe.marketing.mobile.Extension;

class IdentityExtension extends Extension {
    @Override
    protected String getName() {
        return "com.adobe.edge.identity";
    }
}
