/*
 * Handles long clicks and focus changes on program tiles in the media panel. The constructor
 * taking the asset first gives kind 0 (long click), and the one taking the holder first gives kind
 * 1 (focus). A long click sends a movie or series context menu config to the holder. On focus gain
 * it reports the asset with the holder's ratio, followed by the tile position.
 */
package se.tv4.tv4play.ui.tv.page.adapters

import se.tv4.tv4play.domain.model.content.movie.Movie
import se.tv4.tv4play.domain.model.content.program.ProgramAsset
import se.tv4.tv4play.domain.model.content.series.Series
import se.tv4.tv4play.ui.tv.contextmenu.movieContextMenuConfig
import se.tv4.tv4play.ui.tv.contextmenu.seriesContextMenuConfig

class ProgramAssetAction private constructor(
    val kind: Int,
    val holder: MediaPanelAdapter.ProgramAssetViewHolder,
    val programAsset: ProgramAsset,
) : (Any?) -> Unit {
    constructor(programAsset: ProgramAsset, holder: MediaPanelAdapter.ProgramAssetViewHolder) : this(0, holder, programAsset)
    constructor(holder: MediaPanelAdapter.ProgramAssetViewHolder, programAsset: ProgramAsset) : this(1, holder, programAsset)

    override fun invoke(param: Any?) {
        val programAsset = programAsset
        when (kind) {
            // Long click listener
            0 -> {
                // A program asset that is neither a Movie nor a Series produces no menu and no
                // callback.
                if (programAsset is Movie) {
                    holder.onProgramAssetLongClicked.invoke(movieContextMenuConfig(programAsset))
                } else if (programAsset is Series) {
                    holder.onProgramAssetLongClicked.invoke(seriesContextMenuConfig(programAsset))
                }
            }

            // Focus change listener
            else -> {
                val hasFocus = param as Boolean
                if (hasFocus) {
                    holder.onProgramAssetFocused.invoke(programAsset, holder.ratio)
                    holder.onViewHolderFocused.invoke(holder.bindingAdapterPosition)
                }
            }
        }
    }
}
