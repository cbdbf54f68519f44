/*
 * Hosts the mobile program detail page. onCreate reads the LaunchParams that CdpLauncher put in
 * the intent, derives a season, an autoplay asset and a tab from them, and passes these to
 * CdpViewModel.load. Color events from UIColorViewModel animate the toolbar gradient. The share
 * menu item builds a program link from the title and id that CdpViewModel holds.
 */
package se.tv4.tv4play.ui.mobile.cdp

import android.animation.ValueAnimator
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.core.content.ContextCompat
import fi.welnevik.R
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import se.tv4.tv4play.domain.model.config.UrlConfig
import se.tv4.tv4play.services.deeplink.DeepLink
import se.tv4.tv4play.ui.common.color.ColorEvent
import se.tv4.tv4play.ui.common.color.animateColor
import se.tv4.tv4play.ui.common.color.UIColorViewModel
import se.tv4.tv4play.ui.mobile.BaseCastActivity
import se.tv4.tv4play.ui.mobile.cdp.viewmodel.CdpViewModel
import se.tv4.tv4play.ui.mobile.share.ShareUrlBuilder
import se.tv4.tv4play.ui.mobile.share.showShareDialog
import se.tv4.tv4playtab.databinding.ActivityCdpPageBinding

class CdpActivity : BaseCastActivity() {

    private val cdpViewModel: CdpViewModel by viewModel()
    private val colorViewModel: UIColorViewModel by viewModel()
    private val urlConfig by inject<UrlConfig>()
    private lateinit var binding: ActivityCdpPageBinding
    /**
     * Holds the running toolbar animation so that the next color event can cancel it.
     */
    private var toolbarAnimator: ValueAnimator? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityCdpPageBinding.inflate(layoutInflater)
        setContentView(binding.root)

        colorViewModel.colorEvent.observe(this, ::onColorThemeChanged)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            title = ""
        }
        // mutate() gives this toolbar its own copy of the drawable's state, so color animations do
        // not change other users of the same gradient resource.
        binding.toolbar.background = ContextCompat.getDrawable(this, R.drawable.gradient_toolbar)?.mutate()
        val params = intent?.getParcelableExtra<CdpLauncher.LaunchParams>(CdpLauncher.KEY_LAUNCH_CONFIG)
        // Without a program id, onCreate returns before load is called, so no program is loaded.
        val programAssetId = params?.programAssetId ?: return
        // Only Series deep links supply a season number; for every other link type it is null.
        val seasonNumber = (params.deepLink as? DeepLink.Series)?.sortParamAsInt
        // Only episode and news deep links start playback directly
        val autoStartPlayback = when (val deepLink = params.deepLink) {
            is DeepLink.Episode -> deepLink.autoplay.ifTrue { CdpLauncher.AutoPlayData(deepLink.assetId) }
            is DeepLink.News -> deepLink.autoplay.ifTrue { CdpLauncher.AutoPlayData(deepLink.assetId) }
            is DeepLink.Series -> deepLink.autoplay.ifTrue { null }
            else -> null
        }

        cdpViewModel.load(programAssetId, seasonNumber, autoStartPlayback?.videoAssetId, params.tabFromDeeplink)
    }

    private fun onColorThemeChanged(event: ColorEvent) {
        toolbarAnimator?.run {
            // Cancelled first so that two animators never write to the same gradient at once.
            cancel()
        }

        // The cast requires the toolbar background to be the GradientDrawable set in onCreate; any
        // other drawable type throws here.
        toolbarAnimator = event.animateColor(binding.toolbar.background.mutate() as GradientDrawable, false)

        toolbarAnimator?.start()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.share) {
            ShareUrlBuilder(urlConfig).apply {
                showShareDialog(
                    context = this@CdpActivity,
                    title = cdpViewModel.programAsset?.title ?: "",
                    url = buildShareUrl(ShareUrlBuilder.ShareAssetType.PROGRAM, cdpViewModel.programAssetId ?: "")
                )
            }
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // This method can run each time the menu is shown or invalidated, so inflating only when
        // the share item is missing keeps its items from being added twice.
        if (menu.findItem(R.id.share) == null) {
            menuInflater.inflate(R.menu.menu_cdp, menu)
        }
        super.onPrepareOptionsMenu(menu)
        return true
    }
}
