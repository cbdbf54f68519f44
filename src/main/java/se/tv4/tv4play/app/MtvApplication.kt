/*
 * Extends TV4Application by overriding its Bugsnag init hook so that it first configures the Adobe
 * Mobile SDK with the application, debug logging and a set of extensions, and then starts Bugsnag.
 */
package se.tv4.tv4play.app

import com.adobe.marketing.mobile.AdobeCallback
import com.adobe.marketing.mobile.Edge
import com.adobe.marketing.mobile.LoggingMode
import com.adobe.marketing.mobile.MobileCore
import com.adobe.marketing.mobile.edge.identity.Identity
import com.adobe.marketing.mobile.edge.media.internal.MediaExtension
import com.adobe.marketing.mobile.identity.IdentityExtension
import com.adobe.marketing.mobile.lifecycle.LifecycleExtension
import com.adobe.marketing.mobile.signal.internal.SignalExtension
import com.adobe.marketing.mobile.userprofile.UserProfileExtension
import com.bugsnag.android.Bugsnag

class MtvApplication : TV4Application() {

    /**
     * Both setups share this method, so an early return here also skips Bugsnag.start.
     */
    override fun initBugsnag() {
        // Analytics setup is skipped when no Adobe launch app id is configured
        if ("ADOBE_LAUNCH_APP_ID".isEmpty()) return

        MobileCore.setApplication(this)
        MobileCore.setLogLevel(LoggingMode.DEBUG)
        // listOfNotNull drops the null entry, so seven extensions are registered, and the empty
        // callback ignores the registration result.
        MobileCore.registerExtensions(
            listOfNotNull(
                Identity.EXTENSION,
                IdentityExtension::class.java,
                MediaExtension::class.java,
                null,
                Edge.EXTENSION,
                UserProfileExtension::class.java,
                LifecycleExtension::class.java,
                SignalExtension::class.java
            ),
            AdobeCallback<Any> { }
        )

        Bugsnag.start(this)
    }
}
