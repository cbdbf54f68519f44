/*
 * Turns a click handler that takes an asset id into an action with no arguments, and picks which
 * of the recommended program's ids to pass.
 */
package se.tv4.tv4play.ui.common.player.endscreen.tv

import kotlin.jvm.functions.Function0
import kotlin.jvm.functions.Function1
import se.tv4.tv4play.ui.common.player.endscreen.RecommendedProgramAsset

class RecommendedProgramClickAction(
    private val onClick: Function1<String?, Unit>,
    private val recommendedProgram: RecommendedProgramAsset,
    private val kind: Int,
) : Function0<Unit> {
    override fun invoke(): Unit =
        when (kind) {
            // Kind 0 passes assetId; any other kind passes primaryAssetId.
            0 -> onClick.invoke(recommendedProgram.assetId)
            else -> onClick.invoke(recommendedProgram.primaryAssetId)
        }
}
