package se.tv4.tv4play.ui.mobile.page.adapter

/**
 * Forwards an asset click to the adapter callbacks; the second argument is not used.
 */
class AssetClickHandler(
  val adapter: ContentPageAdapter,
) : (String, String) -> Unit {

  override fun invoke(assetId: String, ignored: String) {
    // The callback is looked up on every click, not kept from construction.
    adapter.callbacks.assetIdAction.invoke(assetId)
  }
}
