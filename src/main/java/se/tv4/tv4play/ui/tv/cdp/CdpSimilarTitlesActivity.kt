/*
 * Shows the recommendations of one program and opens a recommendation's own program page when it
 * is clicked. onCreate reads the launch values lazily, observes CdpSimilarTitlesViewModel's state
 * and starts the load only on first creation. Both the states and the row impressions go to
 * CdpSimilarTitlesStateObserver objects.
 */
package se.tv4.tv4play.ui.tv.cdp

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import se.tv4.tv4play.domain.model.content.program.ProgramAsset
import se.tv4.tv4play.services.tracking.TrackingManager
import se.tv4.tv4play.services.tracking.content.PanelItemMetaData
import se.tv4.tv4play.services.tracking.impression.ImpressionCache
import se.tv4.tv4play.ui.mobile.cdp.CdpLauncher
import se.tv4.tv4playtab.databinding.ActivityTvCdpSimilarTitlesBinding

/**
 * Titles similar to a program, in one row. Started by the program page with PROGRAM_ASSET_ID
 * and BACKGROUND_COLOR; a title opens its own program page.
 */
class CdpSimilarTitlesActivity : FragmentActivity() {

    lateinit var binding: ActivityTvCdpSimilarTitlesBinding

    val viewModel: CdpSimilarTitlesViewModel by viewModel()
    /**
     * Without by, this holds Koin's Lazy, so every use goes through .value.
     */
    val trackingManager = inject<TrackingManager>()
    val impressionCache: ImpressionCache by inject()

    /**
     * Resolved once on first use; the non-null cast throws if no String comes back.
     */
    private val programAssetId: String by lazy { CdpSimilarTitlesExtrasProvider(this, 0)() as String }
    private val backgroundColor: Int by lazy { CdpSimilarTitlesExtrasProvider(this, 1)() as Int }

    /**
     * Reads programAssetId, so calling it resolves that launch value if nothing has read it yet.
     */
    fun pageName(): String = "/program/similar/$programAssetId"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityTvCdpSimilarTitlesBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.root.setBackgroundColor(backgroundColor)

        binding.similarTitlesList.impressionCallback = { CdpSimilarTitlesStateObserver(this, 0).invoke(it) }
        viewModel.state.observe(this) { CdpSimilarTitlesStateObserver(this, 1).invoke(it) }
        // After recreation the view model's LiveData delivers its last state again, so the titles
        // are not fetched a second time.
        if (savedInstanceState == null) {
            viewModel.loadSimilarTitles(programAssetId)
        }
    }

    /** Tracks the click and opens [asset]'s program page. */
    fun openProgramPage(asset: ProgramAsset, trackingData: PanelItemMetaData) {
        // The click event is built from the row's tracking data and sent before the new program
        // page starts.
        trackingManager.value.trackEvent(trackingData.toClickEvent())
        CdpLauncher.launch(this, asset.id)
    }
}
