/*
 * Read-only contract for program-level assets, extending Asset with text, images, credits and
 * playback flags. Several members are nullable where data may be absent, and
 * ProgramAssetWithCdpContent narrows images to a header type. Because genres is typed List<*>,
 * callers cannot rely on an element type.
 */
package se.tv4.tv4play.domain.model.content.program

import se.tv4.tv4play.domain.model.content.Asset
import se.tv4.tv4play.domain.model.content.misc.Synopsis
import se.tv4.tv4play.domain.model.content.misc.Upsell

interface ProgramAsset : Asset {

    val slug: String

    val synopsis: Synopsis

    val images: ProgramAssetImages

    val title: String

    val description: String?

    val seasonId: String?

    val credits: ProgramCredits

    val isLive: Boolean

    val isGeoRestricted: Boolean

    val isDownloadable: Boolean

    val upsell: Upsell?

    val genres: List<*>

    val trailer: String?
}
