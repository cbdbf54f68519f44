/*
 * Shows a four-character activation code and the verification address, following the shared view
 * model's user code state. Each resume starts activation, and the observer maps Loading, Error and
 * Ready onto showActivationCode, using the placeholder "----" until a real code arrives. The
 * binding exists only between onCreateView and onDestroyView. showActivationCode dereferences it,
 * so it may only run while the view exists. After each update, a 60% snapshot of the first digit
 * view becomes the background of all four digit views.
 */
package se.tv4.tv4play.ui.tv.login.fragments.activation

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.transition.TransitionManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.graphics.createBitmap
import androidx.core.graphics.drawable.toDrawable
import androidx.core.graphics.scale
import androidx.lifecycle.Observer
import se.tv4.tv4play.services.util.RequestState
import se.tv4.tv4play.services.util.ResourceState
import se.tv4.tv4play.ui.common.dialogs.ErrorDialog
import se.tv4.tv4play.ui.common.widgets.view.setVisible
import se.tv4.tv4playtab.databinding.FragmentLoginActivationCodeBinding

class ActivationCodeFragment : ActivationBaseFragment() {

    /**
     * Non-null only between onCreateView and onDestroyView.
     */
    private var binding: FragmentLoginActivationCodeBinding? = null

    override fun getActivationType(): ActivationType = ActivationType.ACTIVATION_CODE

    fun showActivationCode(
        activationCode: String,
        url: String,
        loading: Boolean
    ) {
        // Throws IllegalArgumentException unless the code has exactly four characters, for example
        // "Illegal code length: 3" for "ABC". The placeholder "----" passes.
        require(activationCode.length == 4) {
            "Illegal code length: ${activationCode.length}"
        }

        binding!!.let { binding ->
            TransitionManager.beginDelayedTransition(binding.root)

            binding.activationCodeProgress.setVisible(loading)

            // INVISIBLE rather than GONE, so the code keeps its space and the layout does not jump
            // when loading ends.
            binding.codeContainer.visibility = if (!loading) View.VISIBLE else View.INVISIBLE

            binding.loginUrlHeader.text = url.removePrefix("https://")
            binding.first.text = activationCode[0].toString()
            binding.second.text = activationCode[1].toString()
            binding.third.text = activationCode[2].toString()
            binding.fourth.text = activationCode[3].toString()

            // Posting defers the capture until after layout, so the isLaidOut check in
            // captureScaledBitmap passes. The same bitmap is wrapped in a separate drawable for
            // each view.
            binding.header.post {
                captureScaledBitmap(
                    binding.first
                ).apply {
                    binding.first.background = this.toDrawable(resources)
                    binding.second.background = this.toDrawable(resources)
                    binding.third.background = this.toDrawable(resources)
                    binding.fourth.background = this.toDrawable(resources)
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentLoginActivationCodeBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so coming back to this screen requests a new activation.
        viewModel.initActivation()
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        binding!!.let { binding ->

            binding.root.setOnFocusSearchListener { focused, _ ->
                // Prevent focus from moving away from this view
                return@setOnFocusSearchListener focused
            }
        }
        viewModel.userCodeState.observe(viewLifecycleOwner, Observer { state ->
            when (state) {
                is ResourceState.Loading -> showActivationCode("----", "", true)
                is ResourceState.Error -> {
                    // Shows the placeholder without the spinner. Retry resets activationState to
                    // Loading before asking for a code, as the base class does.
                    showActivationCode("----", "", false)
                    ErrorDialog.show(requireContext(), {
                        viewModel.activationState.value = RequestState.Loading()
                        viewModel.initActivation()
                    })
                }
                is ResourceState.Ready -> showActivationCode(state.content.userCode, state.content.verificationUrl, false)
            }
        })
    }

    companion object {
        /**
         * Draws the view into a bitmap of its own size, shifted by its scroll offset so the
         * visible area is captured. It then scales by 0.6 without filtering, truncating the
         * result: 100×120 becomes 60×72, and 101 wide becomes 60. Throws IllegalStateException if
         * the view has not been laid out.
         */
        fun captureScaledBitmap(view: TextView): Bitmap {
            if (!view.isLaidOut) throw IllegalStateException("View needs to be laid out before calling drawToBitmap()")
            val bitmap = createBitmap(view.width, view.height)
            val bitmapCanvas = Canvas(bitmap)
            bitmapCanvas.translate(-view.scrollX.toFloat(), -view.scrollY.toFloat())
            view.draw(bitmapCanvas)
            return bitmap.scale(
                (bitmap.width * 0.6f).toInt(),
                (bitmap.height * 0.6f).toInt(),
                false,
            )
        }
    }
}
