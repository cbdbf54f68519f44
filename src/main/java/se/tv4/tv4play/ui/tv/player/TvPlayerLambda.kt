/*
 * One Function1 class whose behaviour is selected by branch, with three untyped captures whose
 * meaning depends on that branch. Branches 0 to 4 run identical code: they cast the captures to a
 * FocusItemList, a FocusRequester and a nullable FocusRequester, pass the input FocusProperties to
 * setFocusLinks, and return Unit. Any other branch treats the input as a Context and the captures
 * as a FragmentManager, a MutableState holding a view id, and a transaction callback. It returns
 * either the existing fragment's view or a new container whose fragment transaction it commits.
 */
package se.tv4.tv4play.ui.tv.player

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusProperties
import androidx.compose.ui.focus.FocusRequester
import androidx.fragment.app.FragmentContainerView
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import android.view.ViewGroup
import se.tv4.nordicplayer.ui.FocusItemList

/*
 * Lambda shared by the TV player: branches 0-4 apply the focus properties of a control button,
 * any other branch provides the view hosting the player fragment.
 */
class TvPlayerLambda(
    val branch: Int,
    val firstCapture: Any?,
    val secondCapture: Any?,
    val thirdCapture: Any?,
) : Function1<Any?, Any?> {
    override fun invoke(input: Any?): Any? {
        // The captures are cast only when invoked, so a branch paired with captures of the wrong
        // type fails with ClassCastException on its first call rather than at construction.
        when (branch) {
            0 -> {
                (firstCapture as FocusItemList).setFocusLinks(
                    input as FocusProperties,
                    secondCapture as FocusRequester,
                    thirdCapture as FocusRequester?,
                )
                return kotlin.Unit
            }
            1 -> {
                (firstCapture as FocusItemList).setFocusLinks(
                    input as FocusProperties,
                    secondCapture as FocusRequester,
                    thirdCapture as FocusRequester?,
                )
                return kotlin.Unit
            }
            2 -> {
                (firstCapture as FocusItemList).setFocusLinks(
                    input as FocusProperties,
                    secondCapture as FocusRequester,
                    thirdCapture as FocusRequester?,
                )
                return kotlin.Unit
            }
            3 -> {
                (firstCapture as FocusItemList).setFocusLinks(
                    input as FocusProperties,
                    secondCapture as FocusRequester,
                    thirdCapture as FocusRequester?,
                )
                return kotlin.Unit
            }
            4 -> {
                (firstCapture as FocusItemList).setFocusLinks(
                    input as FocusProperties,
                    secondCapture as FocusRequester,
                    thirdCapture as FocusRequester?,
                )
                return kotlin.Unit
            }
            else -> {
                val context = input as Context
                // The id is read from the state at call time, so changing that state's value
                // changes which fragment is looked up and which id a new container gets.
                val existingFragment = (firstCapture as FragmentManager).findFragmentById(
                                            (secondCapture as MutableState<Int>).value
                                        )
                val existingView = existingFragment?.view
                // An Android view can have only one parent, and adding a view that still has one
                // throws IllegalStateException. Detaching it first lets the caller attach the
                // returned view again.
                if (existingView != null) {
                    // Reuse the fragment's view, detached from its previous parent
                    (existingView.parent as? ViewGroup)?.removeView(existingView)
                    return existingView
                }
                // The container takes the same id that findFragmentById used, so fragments the
                // callback adds to that id land in this container and are found on later calls.
                val newFragmentContainerView = FragmentContainerView(context).apply {
                    id = (secondCapture as MutableState<Int>).value
                }
                val transaction =
                    (firstCapture as FragmentManager).beginTransaction()
                (thirdCapture as Function2<FragmentTransaction, Int, Unit>).invoke(
                                                        transaction,
                                                        newFragmentContainerView.id
                )
                // commit schedules the transaction rather than running it at once, so the returned
                // container can still be empty when the caller first attaches it.
                transaction.commit()
                return newFragmentContainerView
            }
        }
    }
}
