/*
 * Packs many small (Any?) -> Any? conversions into one callable class, and the kind given at
 * construction picks which one runs. Input is cast to the type each kind expects, so a null or
 * mistyped input throws. Kinds 0 and 1 map inside a RequestState, using kinds 3 and 2 to filter
 * its favorites list.
 */
package app.mapping

import android.content.Context
import se.tv4.tv4play.domain.model.content.clip.Clip
import se.tv4.tv4play.domain.model.content.favorite.FavoriteAsset
import se.tv4.tv4play.domain.model.content.misc.ActorCredit
import se.tv4.tv4play.domain.model.content.misc.Country
import se.tv4.tv4play.domain.model.content.misc.Credit
import se.tv4.tv4play.domain.model.content.program.ProgramAsset
import se.tv4.tv4play.gatewayapi.graphql.type.ListSearchTypes
import se.tv4.tv4play.services.util.RequestState
import se.tv4.tv4play.services.util.mapState
import se.tv4.tv4play.ui.common.widgets.labels.TV4Label

// One function type shared by several small mappings; [kind] picks which one runs.
class MappingFunction(val kind: Int) : (Any?) -> Any? {
  override fun invoke(input: Any?): Any? {
    when (kind) {
      0 -> return ((input as RequestState<*>).mapState(MappingFunction(3)))
      1 -> return ((input as RequestState<*>).mapState(MappingFunction(2)))
      // Keeps only the clips among the favorites and drops every other asset type; an empty list
      // gives an empty list.
      2 -> return ((input as List<FavoriteAsset>).mapNotNull { it as? Clip })
      3 -> return ((input as List<FavoriteAsset>).mapNotNull { it as? ProgramAsset })
      4 -> return ((input as ListSearchTypes).rawValue)
      5 -> return ((input as ListSearchTypes).rawValue)
      6 -> return ((input as Country).name)
      // Creates a label for the given Context in the corner layout and calls showNext on it; kind
      // 9 does the same with the floating layout.
      7 -> return (TV4Label(input as Context).apply {
        layoutType = TV4Label.TV4LabelLayoutType.CORNER
        showNext()
      })
      // Kinds such as this one return Unit and ignore their input.
      8 -> return Unit
      9 -> return (TV4Label(input as Context).apply {
        layoutType = TV4Label.TV4LabelLayoutType.FLOATING
        showNext()
      })
      10 -> return Unit
      11 -> return Unit
      12 -> return Unit
      13 -> return Unit
      14 -> return Unit
      15 -> return Unit
      16 -> return Unit
      17 -> return Unit
      18 -> return Unit
      19 -> return ((input as Country).name)
      20 -> return ((input as Country).name)
      21 -> return ((input as Credit).name)
      22 -> return ((input as ActorCredit).name)
      23 -> return Unit
      24 -> return Unit
      25 -> return Unit
      26 -> return Unit
      27 -> return Unit
      28 -> return ((input as Country).name)
      else -> return ((input as ActorCredit).name)
    }
  }
}
