package se.tv4.tv4play.ui.mobile.page.adapter

import se.tv4.tv4play.domain.model.content.page.PageType

/**
 * Handles clicks from content page panels. A [type] of 0 opens a page,
 * any other value handles a panel item click.
 */
class ContentPageActionHandler(
  val adapter: ContentPageAdapter,
  val type: Int,
) : (Any?, Any?, Any?, Any?) -> Unit {

  /**
   * Arguments are cast by position, so a caller passing other types gets a ClassCastException.
   */
  override fun invoke(arg1: Any?, arg2: Any?, arg3: Any?, arg4: Any?) {
    when (type) {
      0 -> {
        val pageId = arg1 as String
        val pageType = arg2 as PageType
        val pageTitle = arg3 as String
        // It is checked as a String but not passed on.
        arg4 as String
        adapter.callbacks.openPageAction(pageId, pageType, pageTitle)
      }

      else -> {
        val assetId = arg1 as String
        val panelId = arg2 as String
        val panelTitle = arg3 as String
        // It must be a non-null Boolean.
        val isLiveAsset = arg4 as Boolean

        // The click is only forwarded when the user state is not restricted, unless the caller forces it.
        if (!adapter.userStore.getUser().isActiveProfileChild || isLiveAsset) {
          adapter.callbacks.assetClickAction(assetId, panelId, panelTitle)
        }
      }
    }
  }
}
