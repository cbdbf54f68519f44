package fi.welnevik.util

import androidx.recyclerview.widget.PagerSnapHelper

/**
 * Snaps the channel list one channel at a time, for when only one channel fits the screen.
 */
class ChannelSnapHelper : PagerSnapHelper()
