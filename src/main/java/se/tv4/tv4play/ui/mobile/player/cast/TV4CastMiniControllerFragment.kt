/*
 * Extends the Cast mini controller by wrapping the ImageView in its play/pause slot in a
 * PlayPauseButton and binding that view to the fragment's UIMediaController, so the custom
 * controller drives it. Once the view exists, it collects the cast provider's casted-video flow
 * for the view's lifecycle. Play/pause control is disabled whenever the cast item is a CHANNEL,
 * and a null item or any other type keeps control enabled.
 */
package se.tv4.tv4play.ui.mobile.player.cast

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import com.google.android.gms.cast.framework.media.uicontroller.UIMediaController
import com.google.android.gms.cast.framework.media.widget.MiniControllerFragment
import com.google.android.gms.common.internal.Preconditions
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import se.tv4.nordicplayer.video.VideoType
import se.tv4.tv4play.ui.mobile.player.config.CastProviderHolder
import timber.log.Timber

class TV4CastMiniControllerFragment : MiniControllerFragment() {
    private val castProviderHolder by inject<CastProviderHolder>()
    /**
     * This is assigned in onCreateView, and the collector started in onViewCreated depends on that
     * order.
     */
    private lateinit var playPauseButton: PlayPauseButton

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        val parent = getButtonImageViewAt(MEDIA_CONTROL_PLAY_PAUSE_BUTTON_INDEX)
        playPauseButton = PlayPauseButton(parent)
        val mediaController: UIMediaController? = uiMediaController
        // uiMediaController can be null; then the button is still created but left unbound, so it
        // gets no Cast callbacks.
        if (mediaController != null) {
            Preconditions.checkMainThread("Must be called from the main thread.")
            mediaController.bindViewToUIController(parent, playPauseButton)
        }
        return view
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        viewLifecycleOwner.lifecycleScope.launch {
            castProviderHolder
                .castProvider
                ?.castedVideo
                ?.collectLatest {
                    Timber.d("Latest cast asset metadata $it")
                    playPauseButton.controlEnabled = !(it != null && it.type == VideoType.CHANNEL)
                }
        }
    }

    companion object {
        private const val MEDIA_CONTROL_PLAY_PAUSE_BUTTON_INDEX = 2
    }
}
