package se.tv4.nordicplayer.ui

/** The player's look: the phone player, the clip player or the TV player. */
enum class UiType {
    DEFAULT,
    CLIP,
    TV,
}
