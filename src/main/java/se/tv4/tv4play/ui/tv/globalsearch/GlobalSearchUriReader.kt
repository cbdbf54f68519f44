package se.tv4.tv4play.ui.tv.globalsearch

/**
 * Held by the global search module as a single instance. Picked search rows reach the hub as
 * custom-scheme details links (see GlobalSearchCursor), which the hub's deep-link handling opens.
 */
class GlobalSearchUriReader
