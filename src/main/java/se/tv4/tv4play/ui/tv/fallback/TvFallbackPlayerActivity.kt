/*
 * Plays the URI passed in the VIDEO_URI extra with ExoPlayer: onCreate builds the player, binds it
 * to the layout's player view and starts playback once prepared, onPause stops it and onDestroy
 * releases it.
 */
package se.tv4.tv4play.ui.tv.fallback

import android.app.Activity
import android.net.Uri
import android.os.Bundle
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer
import com.google.common.collect.ImmutableList
import se.tv4.tv4playtab.databinding.ActivityTvFallbackPlayerBinding

class TvFallbackPlayerActivity : Activity() {

	lateinit var binding: ActivityTvFallbackPlayerBinding
	lateinit var player: ExoPlayer

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		binding = ActivityTvFallbackPlayerBinding.inflate(layoutInflater)
		setContentView(binding.root)

		val url = intent.getStringExtra("VIDEO_URI")
		// Without the extra no player is created, so the later lifecycle methods check
		// isInitialized before touching it.
		if (url != null) {
			player = ExoPlayer.Builder(this).build()
			binding.playerView.player = player
			val mediaItem = MediaItem.Builder().setUri(Uri.parse(url)).build()
			player.setMediaItems(ImmutableList.of(mediaItem))
			player.prepare()
			player.playWhenReady = true
		}
	}

	override fun onPause() {
		super.onPause()
		if (::player.isInitialized) player.stop()
	}

	override fun onDestroy() {
		super.onDestroy()
		if (::player.isInitialized) player.release()
	}

}
