package se.tv4.nordicplayer.config

/** Gives the current CMP consent string, or null before the user has answered the consent dialog. */
typealias CmpConsentString = () -> String?
