// Stand-in for the Adobe Experience Platform Mobile SDK (not served by any registry here): only the members this app calls.
package com.adobe.marketing.mobile;

class EdgeExtension extends Extension {
    @Override
    protected String getName() {
        return "com.adobe.edge";
    }
}
