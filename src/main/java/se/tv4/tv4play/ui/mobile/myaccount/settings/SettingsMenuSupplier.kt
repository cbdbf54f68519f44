package se.tv4.tv4play.ui.mobile.myaccount.settings

/**
 * What the settings menu hands the log-out-everywhere sheet to run once the user confirms.
 */
typealias SettingsMenuSupplier = () -> Unit
