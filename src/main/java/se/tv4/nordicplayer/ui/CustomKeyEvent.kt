package se.tv4.nordicplayer.ui

/**
 * A remote key handed to the player screen by the hosting activity: the android.view.KeyEvent key
 * code and action (callers pass 1, KeyEvent.ACTION_UP).
 */
data class CustomKeyEvent(val keyCode: Int, val action: Int)
