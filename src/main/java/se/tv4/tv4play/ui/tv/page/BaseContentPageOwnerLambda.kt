/*
 * Returns the wrapped fragment on every invoke, so it can act as an owner supplier.
 */
package se.tv4.tv4play.ui.tv.page

import androidx.fragment.app.Fragment

class BaseContentPageOwnerLambda(
    private val fragment: Fragment
) : Function0<Any?> {
    override fun invoke() = fragment
}
