/*
 * Clears one job field on the view model when called: kind 0 nulls loadJob, any other kind nulls
 * loadMoreJob.
 */
package se.tv4.tv4play.ui.tv.cdp

import kotlin.Unit

class CdpMoreEpisodesClearHandler(
    val viewModel: CdpMoreEpisodesViewModel,
    val kind: Int,
) : Function1<Throwable?, Unit> {

    override fun invoke(cause: Throwable?) {
        when (kind) {
            0 -> viewModel.loadJob = null
            else -> viewModel.loadMoreJob = null
        }
    }
}
