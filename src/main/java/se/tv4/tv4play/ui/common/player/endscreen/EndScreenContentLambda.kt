/*
 * Stores the arguments of one of three composable calls and replays that call when invoked, with
 * the mode choosing which one. The first constructor always sets mode 0 and captures the inputs
 * for episode metadata. The second takes the mode from its caller and captures an activity, its
 * fragment manager and one more value. invoke casts the untyped fields back to the types its
 * branch expects, so each mode must be built with matching arguments or the cast fails at run
 * time.
 */
package se.tv4.tv4play.ui.common.player.endscreen

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import se.tv4.tv4play.ui.mobile.player.PlayerActivity
import se.tv4.tv4play.ui.tv.player.TvPlayerActivity

/**
 * Recomposes episode metadata (mode 0), the player activity's fragment host (mode 1)
 * or the TV player activity's fragment container (other modes).
 */
class EndScreenContentLambda : @Composable () -> Unit {
    @JvmField val mode: Int
    @JvmField val modifier: Modifier
    /**
     * Holds the text in mode 0, a PlayerActivity in mode 1 and a TvPlayerActivity in any other
     * mode.
     */
    @JvmField val receiver: Any?
    @JvmField val argument: Any?
    @JvmField val secondArgument: Any?
    @JvmField val changedFlags: Int
    @JvmField val defaultFlags: Int

    /**
     * Mode 0 only; the list is later cast to a list of strings.
     */
    constructor(
        modifier: Modifier,
        text: String,
        list: List<*>,
        integer: Int?,
        changedFlags: Int,
        defaultFlags: Int,
    ) {
        mode = 0
        this.modifier = modifier
        receiver = text
        argument = list
        secondArgument = integer
        this.changedFlags = changedFlags
        this.defaultFlags = defaultFlags
    }

    /**
     * Mode 1 expects a Fragment or null as secondArgument, and every other mode expects a
     * FragmentTransaction receiver lambda that takes an Int.
     */
    constructor(
        activity: FragmentActivity,
        modifier: Modifier,
        supportFragmentManager: FragmentManager,
        secondArgument: Any?,
        changedFlags: Int,
        defaultFlags: Int,
        mode: Int,
    ) {
        this.mode = mode
        receiver = activity
        this.modifier = modifier
        argument = supportFragmentManager
        this.secondArgument = secondArgument
        this.changedFlags = changedFlags
        this.defaultFlags = defaultFlags
    }

    @Suppress("UNCHECKED_CAST")
    @Composable
    override fun invoke() = when (mode) {
        0 -> EpisodeMetadata(
            modifier,
            receiver as String,
            argument as List<String>,
            secondArgument as Int?,
        )
        1 -> {
            val playerActivity = receiver as PlayerActivity
            val supportFragmentManager = argument as FragmentManager
            val fragment = secondArgument as Fragment?
            playerActivity.FragmentHost(
                modifier,
                supportFragmentManager,
                fragment,
            )
        }
        else -> {
            val tvPlayerActivity = receiver as TvPlayerActivity
            val supportFragmentManager = argument as FragmentManager
            val commit = secondArgument as FragmentTransaction.(Int) -> Unit
            tvPlayerActivity.fragmentContainer(
                modifier,
                supportFragmentManager,
                commit,
            )
        }
    }
}
