/*
 * Gives each View one coroutine scope, cached in a view tag and cancelled when the view detaches
 * from its window.
 */
@file:JvmName("ViewScopeKt")

package se.tv4.nordicplayer.util

import android.view.View
import fi.welnevik.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel

fun View.viewScope(): CoroutineScope {
    val existingScope = getTag(R.id.view_scope) as? CoroutineScope
    if (existingScope != null) {
        return existingScope
    }
    val newCoroutineScope = ViewScope()
    setTag(R.id.view_scope, newCoroutineScope)
    addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(view: View) {
        }
        // Clearing the tag after cancelling means a later call builds a fresh scope instead of
        // returning a dead one.
        override fun onViewDetachedFromWindow(view: View) {
            newCoroutineScope.coroutineContext.cancel()
            view.setTag(R.id.view_scope, null)
            view.removeOnAttachStateChangeListener(this)
        }
    })
    return newCoroutineScope
}
