// Stand-in for the NPAW plugin SDK (not served by any registry here): only the members this app calls.
package com.npaw.analytics.video.ads

import com.npaw.analytics.video.base.BaseAdapter

/** Ad adapter: ad breaks wrap the ad views; quartiles, skips and clicks are reported inside a started ad. */
open class AdAdapter<T>(player: T?) : BaseAdapter<T>(player) {
    enum class InsertionType { CLIENT_SIDE, SERVER_SIDE }

    open val insertionType: InsertionType = InsertionType.CLIENT_SIDE

    /** Set when the content ended during a break: the content view is stopped when the break stops. */
    @Volatile
    var stopContentAfterBreak = false

    open fun fireAdBreakStart(params: Map<String, String>? = null) {
        if (flags.isAdBreakStarted.compareAndSet(false, true)) event("adBreakStart", params)
    }

    open fun fireAdBreakStop(params: Map<String, String>? = null) {
        if (!flags.isAdBreakStarted.get()) return
        if (flags.isStarted.get()) fireStop()
        flags.isAdBreakStarted.set(false)
        event("adBreakStop", params)
        if (stopContentAfterBreak) {
            stopContentAfterBreak = false
            videoAdapter?.playerAdapter?.fireStop()
        }
    }

    override fun fireStart(params: Map<String, String>?) {
        // An ad outside a reported break opens one; an ad is reported started once it plays, so it is joined too.
        fireAdBreakStart()
        super.fireStart(params)
        fireJoin()
    }

    open fun fireQuartile(quartile: Int) {
        if (flags.isStarted.get() && quartile in 1..3) event("quartile $quartile")
    }

    open fun fireSkip(params: Map<String, String>? = null) {
        if (!flags.isStarted.get()) return
        event("skip", params)
        flags.reset()
    }

    open fun fireClick(params: Map<String, String>? = null) {
        if (flags.isStarted.get()) event("click", params)
    }
}
