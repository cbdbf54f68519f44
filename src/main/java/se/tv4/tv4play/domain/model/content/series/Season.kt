/*
 * Minimal season contract: an Asset with a title and episode count.
 */
package se.tv4.tv4play.domain.model.content.series

import se.tv4.tv4play.domain.model.content.Asset

interface Season : Asset {

    val title: String

    val numberOfEpisodes: Int

}
