/*
 * Maps each emitted list to whether it holds any elements.
 */
package se.tv4.tv4play.ui.mobile.player

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

internal fun Flow<List<*>>.NonEmptyFlow(): Flow<Boolean> = map { it.isNotEmpty() }
