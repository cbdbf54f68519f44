/*
 * Packs a click target, its data and a kind code into a no-argument function, so a listener can be
 * built once and run later. Kind 0 forwards a clip click to an ItemClickListener. Any other kind
 * tracks a click from a program grid panel, then opens either a hub page or the CDP for the asset.
 * The three Any fields only make sense together with kind, because invoke casts them to the types
 * that kind expects.
 */
package se.tv4.tv4play.ui.mobile.player.endscreen

import se.tv4.tv4play.domain.model.content.Asset
import se.tv4.tv4play.domain.model.content.clip.Clip
import se.tv4.tv4play.domain.model.content.panel.ProgramGridPanel
import se.tv4.tv4play.domain.model.content.program.ProgramAsset
import se.tv4.tv4play.domain.model.content.series.Series
import se.tv4.tv4play.services.tracking.content.AssetMetaData
import se.tv4.tv4play.services.tracking.events.ClickEvent
import se.tv4.tv4play.ui.mobile.cdp.CdpLauncher
import se.tv4.tv4play.ui.tv.allprograms.AllProgramsFragment
import se.tv4.tv4play.ui.tv.navigation.TvHubViewModel

/**
 * Each cast in invoke throws ClassCastException if target, payload or extra does not match the
 * kind, so callers must pair them correctly; position is read only on the non-zero path.
 */
class EndScreenClickAction(
  val target: Any,
  val payload: Any,
  val extra: Any,
  val position: Int,
  val kind: Int,
) : () -> Unit {

  override fun invoke() {
    return when (kind) {
      0 -> {
        target as ItemClickListener
        target.onClipAssetClick(payload as Clip, (extra as AssetMetaData).toClickEvent() as ClickEvent.AssetClickEvent)
        Unit
      }
      else -> {
        target as AllProgramsFragment
        payload as ProgramGridPanel
        extra as ProgramAsset
        target.trackingManager.trackEvent(
          ClickEvent.AssetClickEvent(
            "/all",
            payload.id,
            payload.title,
            position,
            extra.id,
            null,
            null)
        )
        // Series with a page of their own open that page in the hub, everything else opens the CDP
        val seriesSubtitle = (extra as? Series)?.subtitle
        if (seriesSubtitle == null) {
          CdpLauncher.launch(target.requireContext(), extra.id)
        } else {
          target.tvHubViewModel.selectPage(
            TvHubViewModel.PageEvent.SelectPageEvent(
              pageId = seriesSubtitle,
            ),
          )
        }
        Unit
      }
    }
  }
}
