package se.tv4.nordicplayer.state

import se.tv4.nordicplayer.video.PlayVideo

/** The controls' name for the video the player has loaded ([se.tv4.nordicplayer.player.Player.playVideo]). */
typealias VideoState = PlayVideo
