package se.tv4.tv4play.ui.tv.player.voting
