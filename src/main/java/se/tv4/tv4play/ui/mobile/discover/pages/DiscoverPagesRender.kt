package se.tv4.tv4play.ui.mobile.discover.pages

import se.tv4.tv4play.domain.model.content.page.Page
import se.tv4.tv4play.services.util.RequestState
import se.tv4.tv4play.ui.common.widgets.view.hide
import se.tv4.tv4play.ui.common.widgets.view.show
import se.tv4.tv4playtab.databinding.LayoutErrorRetryBinding

/**
 * Shows a request state: loaded pages go to [data] as a [DiscoverPagesViewModel.State], a failure
 * shows the error layout with its retry button (which also covers a missing network when
 * [noNetworkSupport] is set), and loading leaves the screen as it is.
 */
internal fun renderUIState(
    state: RequestState<*>,
    data: (DiscoverPagesViewModel.State) -> Unit,
    binding: LayoutErrorRetryBinding?,
    noNetworkSupport: Boolean,
) {
    when (state) {
        is RequestState.Success -> {
            binding?.root?.hide()
            val pages = (state.data as List<*>).filterIsInstance<Page>()
            data(DiscoverPagesViewModel.State(pages.map(::DiscoverPageItem)))
        }
        is RequestState.Failure -> binding?.root?.show()
        is RequestState.Loading -> Unit
    }
}
