package se.tv4.tv4play.ui.tv.mylist

import se.tv4.tv4play.domain.model.content.clip.Clip
import se.tv4.tv4play.domain.model.content.program.ProgramAsset
import se.tv4.tv4play.services.tracking.content.AssetMetaData

/**
 * The favourite programs and clips the TV my list shows, each paired with its tracking metadata.
 * A list is null until its first result has arrived.
 */
internal data class MyListFavorites(
    val programs: List<Pair<ProgramAsset, AssetMetaData>>? = null,
    val clips: List<Pair<Clip, AssetMetaData>>? = null,
)
