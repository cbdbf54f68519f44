package se.tv4.nordicplayer.ui
