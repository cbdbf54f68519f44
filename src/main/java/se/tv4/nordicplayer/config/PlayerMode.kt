/*
 * Two player modes, normal or preview, held in ClientConfig.playerMode.
 */
package se.tv4.nordicplayer.config

public enum class PlayerMode {
    NORMAL,
    PREVIEW,
}
