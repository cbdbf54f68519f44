/*
 * Retry action for an error dialog. Kind 0 casts the fragment to ClipsFragment and refreshes its
 * selected page. Any other kind casts it to ClipListFragment and reloads its panel source.
 */
package se.tv4.tv4play.ui.mobile.clips

import android.content.DialogInterface
import androidx.fragment.app.Fragment
import se.tv4.tv4play.ui.mobile.player.cliplayer.list.ClipListFragment

class ClipsRetryListener(val kind: Int, val fragment: Fragment) : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface?, i: Int) {
        when (kind) {
            0 ->
                with(this.fragment as ClipsFragment) {
                    with(this.clipsPageViewModel) { refreshSelectedPage() }
                }

            else ->
                with(this.fragment as ClipListFragment) {
                    with(this.clipListViewModel) { loadPanelSource() }
                }
        }
    }
}
