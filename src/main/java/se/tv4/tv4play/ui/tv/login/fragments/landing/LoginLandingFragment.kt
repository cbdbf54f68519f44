/*
 * Shows the TV login welcome screen, with a trailer playing in the background and two buttons: log
 * in, or continue without logging in. onViewCreated wires everything up. It sets up the trailer
 * player, picks the texts from the IS_CALL_TO_ACTION argument, and gives each button a handler
 * that sends a tracking action before passing the click to LoginLandingClickListener. It also
 * starts collecting the player's flows. The view model's state supplies the item the trailer
 * plays, and the player's state flow fades out the curtain once playback begins. The binding
 * exists only from onCreateView to onDestroyView, which is also where the player is released.
 */
package se.tv4.tv4play.ui.tv.login.fragments.landing

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.setFragmentResult
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import fi.welnevik.R
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import se.tv4.tv4play.services.tracking.TrackingManager
import se.tv4.tv4play.services.tracking.events.PageEvent
import se.tv4.tv4play.services.tracking.events.TrackingEvent
import se.tv4.tv4play.services.util.RequestState
import se.tv4.tv4play.ui.common.player.trailer.TrailerPlayer
import se.tv4.tv4play.ui.common.player.trailer.TrailerPlayerState
import se.tv4.tv4play.ui.common.widgets.view.fadeOut
import se.tv4.tv4play.ui.common.widgets.view.setVisible
import se.tv4.tv4play.ui.tv.login.fragments.landing.LoginLandingViewModel.State
import se.tv4.tv4play.ui.tv.navigation.FocusableFragment
import se.tv4.tv4playtab.databinding.FragmentLoginLandingBinding
import timber.log.Timber

class LoginLandingFragment : Fragment(), FocusableFragment {
    private val viewModel by viewModel<LoginLandingViewModel>()
    internal val trailerPlayer: TrailerPlayer by inject()
    /**
     * Nullable so the view can be dropped in onDestroyView; every binding!! below assumes the view
     * is still alive.
     */
    private var binding: FragmentLoginLandingBinding? = null
    val trackingManager: TrackingManager by inject()
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentLoginLandingBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with trailerPlayer.initialize in onViewCreated, so each newly created view sets
        // the player up again after the previous one released it.
        trailerPlayer.release()
        binding = null
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so coming back to this screen sends another page view.
        trackingManager.trackPageEvent(PageEvent.PageViewEvent("/account/login/welcome"))
    }

    override fun requestFocus() {
        // Throws if called while the fragment has no view, because binding is null then.
        binding!!.loginButton.requestFocus()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Passes the fragment's lifecycle, not viewLifecycleOwner's, unlike the collectors below.
        trailerPlayer.initialize(requireContext(), lifecycle)
        binding!!.run {

            // A missing argument bundle or flag counts as false and shows the headline; true shows
            // the description instead and also hides the subtitle.
            loginLandingTitle.setText(
                if (arguments?.getBoolean("IS_CALL_TO_ACTION", false) == true) {
                    R.string.welcome_screen__description
                } else {
                    R.string.welcome_screen__headline
                }
            )
            loginButton.setOnClickListener {
                trackingManager.trackEvent(
                    TrackingEvent.Action(
                        category = "Länk",
                        label = loginButton.text.toString(),
                        value = "/konto/start/logga-in",
                        action = "user-action-click"
                    )
                )
                // The login button passes 0 and the continue button passes 1; the tracking event
                // is always sent before this call.
                LoginLandingClickListener(this@LoginLandingFragment, 0).onClick(it)
            }
            loginLandingTitleSubtitle.setVisible((arguments?.getBoolean("IS_CALL_TO_ACTION", false) != true))
            continueWithoutLoginButton.setOnClickListener {
                trackingManager.trackEvent(
                    TrackingEvent.Action(
                        category = "Länk",
                        label = continueWithoutLoginButton.text.toString(),
                        value = "/konto/start/utan-konto",
                        action = "user-action-click"
                    )
                )
                LoginLandingClickListener(this@LoginLandingFragment, 1).onClick(it)
            }

            viewLifecycleOwner.lifecycleScope.launch {
                // Collection stops when the view drops below RESUMED and starts again on resume,
                // so the surface is re-bound to the current player each time; a null player clears
                // it.
                trailerPlayer.localPlayer.flowWithLifecycle(
                    viewLifecycleOwner.lifecycle, Lifecycle.State.RESUMED
                ).collect { player ->
                    binding!!.playerSurfaceView.setPlayer(player?.exoPlayer)
                }
            }

            viewLifecycleOwner.lifecycleScope.launch {
                trailerPlayer.playerState.flowWithLifecycle(
                    viewLifecycleOwner.lifecycle, Lifecycle.State.RESUMED
                ).collectLatest {
                    Timber.d("Trailer player state: $it")
                    if (it == TrailerPlayerState.PLAYING) {
                        binding!!.curtain.fadeOut()
                    }
                }
            }

            viewModel.state.observe(viewLifecycleOwner) { itemResult ->
                Timber.d("Landing page trailer request: $itemResult")
                // Only a Success with non-null data starts the trailer; other request states are
                // only logged.
                if (itemResult is RequestState.Success) itemResult.data?.let { trailerPlayer.play(it, true) }
            }
            viewModel.viewState.observe(viewLifecycleOwner) { currentState -> render(currentState) }
            // Called last, once listeners and observers are attached, so the login button has
            // focus when the screen opens.
            requestFocus()
        }
    }

    private fun render(state: State) = with(binding) {
        when (state) {
            is State.Content -> {}
        }
    }

    companion object {
        enum class LoginLandingFragmentAction {
            ACTION_LOGIN, ACTION_CONTINUE_WITHOUT_LOGIN
        }
    }
}
