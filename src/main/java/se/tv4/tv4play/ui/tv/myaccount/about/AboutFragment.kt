/*
 * Shows a read-only about screen that lists the app version name, device model, manufacturer and
 * Android release as key/value rows, and reports a page view each time the screen resumes. The
 * view binding is created in onCreateView, filled in onViewCreated and released in onDestroyView,
 * so it is only non-null between those callbacks.
 */
package se.tv4.tv4play.ui.tv.myaccount.about

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import fi.welnevik.R
import org.koin.android.ext.android.inject
import se.tv4.tv4play.app.util.TV4BuildConfig
import se.tv4.tv4play.services.tracking.TrackingManager
import se.tv4.tv4play.services.tracking.events.PageEvent
import se.tv4.tv4play.ui.tv.navigation.FocusableFragment
import se.tv4.tv4playtab.databinding.FragmentAboutBinding

class AboutFragment : Fragment(), FocusableFragment {

    private val trackingManager: TrackingManager by inject()

    private val buildConfig: TV4BuildConfig by inject()

    /**
     * Nullable so the fragment stops holding the inflated views once its view is destroyed.
     */
    private var binding: FragmentAboutBinding? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View =
        FragmentAboutBinding.inflate(inflater, container, false).also { binding = it }.root

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Safe to force-unwrap here because onCreateView has just assigned the binding and
        // onDestroyView has not yet run.
        val binding = binding!!

        binding.appVersion.key.setText(R.string.app__app_version)
        binding.appVersion.value.text = buildConfig.versionName
        binding.deviceModel.key.setText(R.string.tv__device_model)
        binding.deviceModel.value.text = Build.MODEL
        binding.deviceManufacturer.key.setText(R.string.tv__device_manufacture)
        binding.deviceManufacturer.value.text = Build.MANUFACTURER
        binding.androidVersion.key.setText(R.string.app__device__android_version)
        binding.androidVersion.value.text = Build.VERSION.RELEASE
    }

    override fun onResume() {
        super.onResume()
        // Sent from onResume, so the page view is tracked again on every return to this screen,
        // not just on first creation.
        trackingManager.trackPageEvent(PageEvent.PageViewEvent("/my-account/about-this-app"))
    }

    override fun requestFocus() {
    }

    companion object {
    }
}
