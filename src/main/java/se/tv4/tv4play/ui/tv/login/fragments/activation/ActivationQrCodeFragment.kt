package se.tv4.tv4play.ui.tv.login.fragments.activation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import fi.welnevik.R
import se.tv4.tv4play.ui.common.widgets.view.setVisible
import se.tv4.tv4playtab.databinding.FragmentLoginQrCodeBinding

class ActivationQrCodeFragment : ActivationBaseFragment() {

    private var binding: FragmentLoginQrCodeBinding? = null

    override fun getActivationType(): ActivationType = ActivationType.QR_CODE

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentLoginQrCodeBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so a new activation, and with it a new QR code, is requested each
        // time the screen returns.
        viewModel.initActivation()
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        binding!!.run {
            loginQrCode.setOnFocusSearchListener { focused, _ ->
                // Prevent focus from moving away from this view
                return@setOnFocusSearchListener focused
            }
            // Rounds every corner of the QR image with the shared corner_radius_normal dimension.
            qrCode.shapeAppearanceModel =
                qrCode.shapeAppearanceModel.toBuilder()
                    .setAllCornerSizes(resources.getDimension(R.dimen.corner_radius_normal))
                    .build()
        }

        viewModel.qrCodeState.observe(viewLifecycleOwner, Observer { state ->
            when (state) {
                is ActivationQrCodeState.InitQrCode -> {
                    // If the binding is already null, the update is skipped instead of throwing.
                    binding?.let { binding ->
                        binding.qrCode.setImageBitmap(
                            state.bitmap
                        )
                        // The bitmap is set even while loading; only the progress bar follows the
                        // loading flag.
                        binding.qrCodeProgressBar.setVisible(state.loading)
                    }
                }

                // A network failure leaves this screen for the login error screen without hiding
                // the fragment.
                ActivationQrCodeState.Network -> {
                    router(activity).toLoginError(state, error = null)
                }
            }
        })
    }

    companion object
}
