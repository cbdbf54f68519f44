package se.tv4.tv4play.ui.mobile.channels.adapters

/** The expand animation listener under the name the channel row's click listener uses. */
internal typealias ExpandItemAnimationListener = ExpandAnimationListener
