/*
 * Shows the activation QR code from the shared view model's qrCodeState, in an image view with
 * rounded corners, and keeps D-pad focus on the QR container. Each resume starts activation. The
 * observer skips updates once the binding is gone, and errors open a dialog whose retry resets the
 * activation state before starting again. Login success and failure are handled by the base class.
 */
package se.tv4.tv4play.ui.tv.login.fragments.activation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import fi.welnevik.R
import se.tv4.tv4play.services.util.RequestState
import se.tv4.tv4play.services.util.ResourceState
import se.tv4.tv4play.ui.common.dialogs.ErrorDialog
import se.tv4.tv4play.ui.common.widgets.view.setVisible
import se.tv4.tv4playtab.databinding.FragmentLoginQrCodeBinding

class ActivationQrCodeFragment : ActivationBaseFragment() {

    /**
     * Set in onCreateView and cleared in onDestroyView. Anything reading it outside that span gets
     * null.
     */
    internal var binding: FragmentLoginQrCodeBinding? = null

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
        // Starts activation on every resume, so a returning user gets a fresh QR code.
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
            // Copies the current shape and replaces only the corner sizes, using the dimension
            // resource converted to pixels.
            qrCode.shapeAppearanceModel =
                qrCode.shapeAppearanceModel.toBuilder()
                    .setAllCornerSizes(resources.getDimension(R.dimen.corner_radius_normal))
                    .build()
        }

        // Returns early when the binding is null, so a late emission does nothing after the view
        // is gone.
        viewModel.qrCodeState.observe(viewLifecycleOwner, Observer { state ->
            val binding = binding ?: return@Observer
            // The progress bar is visible only while loading; Loading and Error clear the image,
            // so an earlier QR code never stays on screen.
            binding.qrCodeProgressBar.setVisible(state is ResourceState.Loading)
            when (state) {
                is ResourceState.Loading -> binding.qrCode.setImageBitmap(null)
                is ResourceState.Ready -> binding.qrCode.setImageBitmap(state.content)
                is ResourceState.Error -> {
                    // Clears the image before the dialog, so the retry starts from an empty QR
                    // view.
                    binding.qrCode.setImageBitmap(null)
                    ErrorDialog.show(requireContext(), {
                        viewModel.activationState.value = RequestState.Loading()
                        viewModel.initActivation()
                    })
                }
            }
        })
    }

    companion object
}
