/*
 * Turns a nullable ad state stream into a Boolean stream by routing each upstream value through
 * PulseAdFlowCollector when collected.
 */
package se.tv4.nordicplayer.ui

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.StateFlow
import se.tv4.nordicplayer.ads.AdState

class PulseAdFlow(private val upstream: StateFlow<AdState?>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(PulseAdFlowCollector(collector))
    }
}
