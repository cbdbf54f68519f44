/*
 * A Boolean Flow that never emits: collect throws NullPointerException before the collector is
 * ever called.
 */
package se.tv4.nordicplayer.ui

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class IsAtBeginningFlow : Flow<Boolean> {

    // Always fails when collected.
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        throw NullPointerException()
    }
}
