/*
 * Maps each nullable ad state to a Boolean downstream: true when non-null, false when null.
 */
package se.tv4.nordicplayer.ui

import kotlinx.coroutines.flow.FlowCollector
import se.tv4.nordicplayer.ads.AdState

class AdStateFlowCollector<T>(private val downstream: FlowCollector<Boolean>) : FlowCollector<AdState?> {

    override suspend fun emit(value: AdState?) {
        downstream.emit(value != null)
    }
}
