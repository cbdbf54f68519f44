/*
 * Builds an ActivityNavigator for a given Activity, held through a WeakReference, and looks up the
 * UserStore either from the application or from a scope depending on kind. A kind of 0 with a
 * source that is not a TV4Application throws ClassCastException.
 */
package se.tv4.tv4play.app

import android.app.Activity
import java.lang.ref.WeakReference
import org.koin.core.scope.Scope
import se.tv4.tv4play.api.storage.UserStore
import se.tv4.tv4play.ui.mobile.navigation.ActivityNavigator
import se.tv4.tv4play.ui.mobile.navigation.NavigatorFactory

class ActivityNavigatorFactory<T: Any>(val source: T, val kind: Int) : NavigatorFactory {
    // kind 0: source is the TV4Application, otherwise a Koin scope
    override fun createNavigator(activity: Activity): ActivityNavigator = when(kind) {
        0 -> ActivityNavigator(WeakReference(activity), (source as TV4Application).userStore.value)
        else -> ActivityNavigator(WeakReference(activity), (source as Scope).get<UserStore>())
    }
}
