/*
 * Wraps a list of clips in one immutable value, adding no other state.
 */
package se.tv4.tv4play.domain.model.content.pnc

import se.tv4.tv4play.domain.model.content.clip.Clip

data class PushNextContent(val clips: List<Clip>)
