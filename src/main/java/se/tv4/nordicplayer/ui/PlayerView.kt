/*
 * Compose UI that hosts the native player view, overlays ad controls and shows pause ads.
 * AdControls watches the player's loaded pause ad and, for the standard UI types, moves the local
 * player's ads view into an empty container. PauseAdControls wires close and click-through
 * buttons. PauseAdDisplay loads the ad image through Glide. All of these report back to the player
 * by sending PauseAdEvents through onPauseAdEvent.
 */
package se.tv4.nordicplayer.ui

import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.bumptech.glide.integration.compose.ExperimentalGlideComposeApi
import com.bumptech.glide.integration.compose.GlideImage
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import fi.welnevik.R
import se.tv4.nordicplayer.ads.PauseAd
import se.tv4.nordicplayer.ads.ima.PauseAdEvent
import se.tv4.nordicplayer.ads.ima.PauseAdEventType
import se.tv4.nordicplayer.player.LocalPlayer
import se.tv4.nordicplayer.player.Player
import se.tv4.nordicplayer.view.NordicPlayerView
import timber.log.Timber

@Composable
fun PlayerView(player: Player, modifier: Modifier = Modifier) {
  // The orientation is read during composition so that a change recomposes and update pushes it
  // again. factory builds the view once, while update reapplies portrait and player on each pass.
  val portrait = isPortrait()
  AndroidView(
    factory = { NordicPlayerView(it) },
    modifier = modifier,
    update = {
      it.setPortrait(portrait)
      it.player = player
    },
  )
}

@Composable
fun AdControls(player: Player, modifier: Modifier = Modifier) {
  val uiType = LocalUiType.current
  // use standard UI for the non-TV UI types
  val standardUi = uiType == UiType.DEFAULT || uiType == UiType.CLIP
  // A null value means no pause ad is loaded, and then no pause ad controls are composed.
  val pauseAd by player.loadedPauseAd.collectAsStateWithLifecycle()
  Box(modifier) {
    pauseAd?.let {
      // On TV UI types the controls are still composed with visible false, so the information text
      // shows but both buttons stay hidden.
      PauseAdControls(
        player = player,
        pauseAd = it,
        visible = standardUi,
        modifier = Modifier.fillMaxSize(),
      )
    }
    if (standardUi) {
      // Players that aren't a LocalPlayer leave this container empty. The ads view is moved only
      // when it sits in another parent, so repeated updates don't re-add it.
      AndroidView(
        // empty container for inserting the ads UI
        factory = { FrameLayout(it) },
        modifier = Modifier.fillMaxSize(),
        update = {
          val localPlayer = player as? LocalPlayer ?: return@AndroidView
          val adsDisplay = localPlayer.adsDisplayImpl
          val adsView = adsDisplay.binding.root
          if (adsView.parent != it) {
            (adsView.parent as? ViewGroup)?.removeView(adsView)
            // The view is detached from its previous parent first, because Android's addView
            // throws if the child already has a parent.
            it.addView(
              adsView,
              ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
              ),
            )
          }
        },
      )
    }
  }
}

@Composable
fun PauseAdControls(
  player: Player,
  pauseAd: PauseAd,
  visible: Boolean,
  modifier: Modifier,
) {
  // The activity result is ignored; the launcher only serves to open the click-through target.
  val intentLauncher =
    rememberLauncherForActivityResult(
      contract = ActivityResultContracts.StartActivityForResult(),
      onResult = {},
    )
  // clickPauseAd is null when the ad has no clickThroughUrl, and then no click button is drawn.
  PauseAdInfoAndButtons(
    visible = visible,
    onClose = { player.onPauseAdEvent(PauseAdEvent(PauseAdEventType.CLOSE, pauseAd)) },
    clickPauseAd =
      pauseAd.clickThroughUrl?.let {
        {
          Timber.d("Redirect to $it")
          intentLauncher.launch(Intent(Intent.ACTION_VIEW, Uri.parse(it)))
          // CLICK is reported after the launch call.
          player.onPauseAdEvent(PauseAdEvent(PauseAdEventType.CLICK, pauseAd))
        }
      },
    modifier = modifier,
  )
}

@Composable
fun PauseAdInfoAndButtons(
  visible: Boolean,
  modifier: Modifier = Modifier,
  onClose: () -> Unit,
  clickPauseAd: (() -> Unit)?,
) {
  Box(modifier.fillMaxSize()) {
    val adInformation = stringResource(R.string.player__pausead_information)
    // A blank string resource hides the information banner entirely.
    if (adInformation.isNotBlank()) {
      Text(
        text = adInformation,
        modifier =
          Modifier.wrapContentSize()
            .fillMaxWidth()
            .background(Color.Black.copy(alpha = .8f), RectangleShape)
            .align(Alignment.TopCenter)
            .padding(8.dp),
        textAlign = TextAlign.Center,
        style = MaterialTheme.typography.bodyLarge,
      )
    }
    if (visible) {
      // visible is already true on this path, so ClosePauseAdButton's own check always passes
      // here.
      ClosePauseAdButton(visible, onClose, Modifier.align(Alignment.TopEnd))
      if (clickPauseAd != null) {
        // Both buttons have empty content, so only the button shape and its modifiers make them
        // visible.
        ClickPauseAdButton(clickPauseAd, Modifier.align(Alignment.BottomEnd))
      }
    }
  }
}

@Composable
fun ClosePauseAdButton(visible: Boolean, closePauseAd: () -> Unit, modifier: Modifier = Modifier) {
  if (visible) {
    Button(
      onClick = closePauseAd,
      modifier = modifier,
      content = {},
    )
  }
}

@Composable
fun ClickPauseAdButton(clickPauseAd: () -> Unit, modifier: Modifier = Modifier) {
  Button(
    onClick = clickPauseAd,
    modifier = modifier.background(Color.Black.copy(alpha = .35f), RectangleShape),
    content = {},
  )
}

@Composable
fun PauseAdDisplay(player: Player, pauseAd: PauseAd?, modifier: Modifier = Modifier) {
  // This state is created before the early return, so it is remembered on every pass. Keying it by
  // pauseAd resets the flag to false whenever a different ad arrives.
  val loaded = remember(pauseAd) { mutableStateOf(false) }
  pauseAd ?: return // nothing to show
  Box(modifier) {
    PauseAdImage(
      url = pauseAd.imageSource,
      onLoaded = {
        if (!loaded.value) {
          // Because of the flag, LOADED is sent at most once per ad, even if Glide reports ready
          // again for the same ad.
          loaded.value = true
          // The LOADED event only fires after the image is actually ready.
          player.onPauseAdEvent(PauseAdEvent(PauseAdEventType.LOADED, pauseAd))
        }
      },
      onLoadFailed = {
        Timber.e("Failed to load image for pause ad")
        player.onPauseAdEvent(PauseAdEvent(PauseAdEventType.NOT_FOUND, pauseAd))
      },
      modifier = Modifier,
    )
  }
}

@OptIn(ExperimentalGlideComposeApi::class)
@Composable
fun PauseAdImage(
  onLoaded: () -> Unit,
  onLoadFailed: () -> Unit,
  url: Uri,
  modifier: Modifier,
) {
  // This logs on every recomposition, not only when the URL changes.
  Timber.d("Pause ad: $url")
  GlideImage(
    model = url,
    contentDescription = null,
    modifier = modifier.fillMaxSize(),
    requestBuilderTransform = {
      it.addListener(
        object : RequestListener<Drawable> {
          override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: Target<Drawable>,
            isFirstResource: Boolean,
          ): Boolean {
            onLoadFailed.invoke()
            // Returning false lets Glide carry on with its normal failure handling, so the
            // listener only observes the result.
            return false
          }

          override fun onResourceReady(
            resource: Drawable,
            model: Any,
            target: Target<Drawable>?,
            dataSource: DataSource,
            isFirstResource: Boolean,
          ): Boolean {
            onLoaded.invoke()
            // Returning false lets Glide still set the drawable on its target.
            return false
          }
        },
      )
    },
  )
}
