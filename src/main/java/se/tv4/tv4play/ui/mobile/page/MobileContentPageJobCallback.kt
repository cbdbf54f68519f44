package se.tv4.tv4play.ui.mobile.page

// Clears the view model's reference to a job once that job has completed
internal class MobileContentPageJobCallback(
  private val viewModel: MobileContentPageViewModel,
  private val index: Int
) : (Throwable?) -> Unit {

  /**
   * The throwable is ignored, so the field is cleared either way. Any index above 2 clears
   * fetchMoreJob.
   */
  override fun invoke(p1: Throwable?) {
    when (index) {
      0 -> {
        viewModel.pageJob = null
      }

      1 -> {
        viewModel.refreshJob = null
      }

      2 -> {
        viewModel.singlePanelsJob = null
      }
      else -> {
        viewModel.fetchMoreJob = null
      }
    }
  }
}
