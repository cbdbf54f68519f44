/*
 * Declares one readable and writable Long, lastRenoFetched, for implementations to hold.
 */
package se.tv4.tv4play.api.storage.impl.reno

internal interface RenoStore {
    var lastRenoFetched: Long
}
