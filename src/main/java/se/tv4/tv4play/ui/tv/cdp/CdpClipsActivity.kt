/*
 * Shows a program's clip panels in a multiple list, driven by `CdpClipsViewModel`. `onCreate` sets
 * the background and the tracking page name and ties item focus to paging. It then observes the
 * state and asks for the clips only on a fresh start. State changes and impressions go to
 * `CdpClipsStateHandler`. The id, the colour and the page name come lazily through
 * `CdpClipsIntentExtras`.
 */
package se.tv4.tv4play.ui.tv.cdp

import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.FragmentActivity
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import se.tv4.tv4play.services.tracking.TrackingManager
import se.tv4.tv4play.services.tracking.impression.ImpressionCache
import se.tv4.tv4play.ui.common.player.TvPlayerLauncher
import se.tv4.tv4play.ui.tv.lists.multiple.model.TV4MultipleListItem
import se.tv4.tv4playtab.databinding.ActivityTvCdpClipsBinding

/**
 * A program's clips, one row per clip panel. Started by the program page with PROGRAM_ASSET_ID
 * and, optionally, BACKGROUND_COLOR.
 */
class CdpClipsActivity : FragmentActivity() {

    lateinit var binding: ActivityTvCdpClipsBinding

    val viewModel: CdpClipsViewModel by viewModel()
    val trackingManager = inject<TrackingManager>()
    val playerLauncher = inject<TvPlayerLauncher>()
    val impressionCache: ImpressionCache by inject()

    /**
     * Lazy, so this value is read only when it is first needed, from `onCreate` onward.
     */
    val programAssetId: String by lazy { CdpClipsIntentExtras(this, 0)() as String }
    private val backgroundColor: Int by lazy { CdpClipsIntentExtras(this, 1)() as Int }
    val pageName: String by lazy { CdpClipsIntentExtras(this, 2)() as String }

    /** Receives the player's result; nothing is done with it. */
    val playerResultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityTvCdpClipsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.root.setBackgroundColor(backgroundColor)

        binding.clipsList.trackingPageName = pageName
        binding.clipsList.impressionCallback = { CdpClipsStateHandler(this, 1).invoke(it) }
        // Reaching the last clip of a row asks for that panel's next page.
        binding.clipsList.onItemFocus = { item, _, itemPosition ->
            val state = viewModel.state.value
            if (item is TV4MultipleListItem.TV4MultipleListClipsListItem && state is CdpClipsViewModel.State.ShowContent &&
                itemPosition == item.items.size - 1
            ) {
                // Finds the panel by the row's id in the current content state. A row with no
                // matching panel asks for nothing, and the view model drops repeat requests while
                // a page is loading.
                state.panels.firstOrNull { it.id == item.id }?.let { viewModel.loadMoreClips(it) }
            }
        }
        // LiveData hands the latest state to a new observer, so a recreated activity rebuilds its
        // list from the state the view model already holds.
        viewModel.state.observe(this) { CdpClipsStateHandler(this, 0).invoke(it) }
        if (savedInstanceState == null) {
            viewModel.loadClips(programAssetId)
        }
    }
}
