package app.tv.focus

import android.view.View
import se.tv4.tv4play.domain.model.content.playable.PlayableAsset

/**
 * kind picks the handler's argument type; a mismatch throws a ClassCastException only when
 * clicked, not at construction.
 */
@Suppress("UNCHECKED_CAST")
class PlayableAssetClickListener(
    private val onItemClick: Function1<*, *>,
    private val playableAsset: PlayableAsset,
    private val kind: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            // TV live cards pass the whole asset, the mobile live card only its id
            0, 1 -> (onItemClick as (PlayableAsset) -> Unit)(playableAsset)
            else -> (onItemClick as (String) -> Unit)(playableAsset.id)
        }
    }
}
