package se.tv4.nordicplayer.config.ads

/** Ads from the test ad server; it takes no settings. */
class TestAdServerConfig
