/*
 * A click action that passes one of a recommended program's ids to callback: assetId when
 * switchIndex is 0, and primaryAssetId otherwise.
 */
package se.tv4.tv4play.ui.common.player.endscreen.mobile

import se.tv4.tv4play.ui.common.player.endscreen.RecommendedProgramAsset

class RecommendedProgramClickAction(
    val callback: (String?) -> Unit,
    val recommendedProgram: RecommendedProgramAsset,
    val switchIndex: Int,
) : () -> Unit {
    override fun invoke() {
        when (switchIndex) {
            0 -> callback(recommendedProgram.assetId)
            else -> callback(recommendedProgram.primaryAssetId)
        }
    }
}
