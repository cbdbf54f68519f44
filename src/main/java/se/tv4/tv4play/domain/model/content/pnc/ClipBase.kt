package se.tv4.tv4play.domain.model.content.pnc

import se.tv4.tv4play.domain.model.content.clip.Clip

/** The clips push-next content holds are the clips the push-next store caches. */
typealias ClipBase = Clip
