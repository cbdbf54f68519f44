/*
 * Provides a one-argument callback that either builds a channel selector view from a Context or
 * places a fragment into a FragmentContainerView, depending on caseIndex. The argument's expected
 * type follows from the case. The result is the created view in the first case and Unit in the
 * other.
 */
package se.tv4.tv4play.ui.mobile.player

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentContainerView
import androidx.fragment.app.FragmentManager
import se.tv4.tv4play.services.tracking.content.PanelMetaData
import se.tv4.tv4play.ui.mobile.player.widgets.ChannelSelectorView

/**
 * Single-argument callback; [caseIndex] 0 builds the channel selector view,
 * any other value shows [fragment] in the given container.
 */
class PlayerFragmentLambda(
    val fragment: Fragment?,
    val firstArg: Any?,
    val secondArg: Any?,
    val caseIndex: Int,

) : (Any?) -> Any? {

    override fun invoke(p1: Any?): Any? {
        when (caseIndex) {
            0 -> {
                val playerFragment = fragment as FullScreenPlayerFragment
                val trackingPageName = firstArg as String
                val close = secondArg as () -> Unit
                val context = p1 as Context
                val view = ChannelSelectorView(context, null)
                // The selector gets the fragment's tracking manager, panel metadata carrying only
                // the page name, and a case 0 PlaybackActionHandler. That handler shares the same
                // close callback the view receives directly.
                view.setup(
                    playerFragment.trackingManager,
                    PanelMetaData(trackingPageName, null),
                    PlaybackActionHandler(0, playerFragment, close),
                    close,
                )
                return view
            }

            else -> {
                val fragmentManager = firstArg as FragmentManager
                val containerView = p1 as FragmentContainerView
                // With no fragment to show, the container is left untouched.
                if (fragment == null) {
                    return Unit
                }
                // A replace is committed if any check fails. For example, if the container already
                // holds an added fragment of the same class and hasFragment reports it, nothing is
                // committed and that instance stays. An empty container or a different class
                // triggers a replace.
                val existingFragment = fragmentManager.findFragmentById(containerView.id)
                // Replace the container content unless the same fragment class is already shown there
                if (!PlayerActivity.hasFragment(fragmentManager, fragment.javaClass) ||
                    existingFragment == null ||
                    existingFragment.javaClass != fragment.javaClass ||
                    !existingFragment.isAdded
                ) {
                    val transaction = fragmentManager.beginTransaction()
                    transaction.replace(containerView.id, fragment, null)
                    // commit schedules the transaction, so the container changes asynchronously
                    // rather than before this method returns.
                    transaction.commit()
                }
                return Unit
            }
        }
    }

}
