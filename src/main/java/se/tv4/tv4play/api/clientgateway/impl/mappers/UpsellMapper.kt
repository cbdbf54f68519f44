package se.tv4.tv4play.api.clientgateway.impl.mappers

import se.tv4.tv4play.domain.model.content.misc.Upsell

fun Upsell?.hasUpsellContent(): Boolean =
    this != null && (!tierId.isNullOrEmpty() || !tierName.isNullOrEmpty())

/**
 * Same rule as hasUpsellContent: label text alone gives null, e.g. (null, "", "x").
 */
internal fun toUpsell(tierId: String?, tierName: String?, labelText: String?) =
    if (tierId.isNullOrEmpty() && tierName.isNullOrEmpty()) {
        null
    } else {
        Upsell(tierId, tierName, labelText)
    }

/**
 * The gateway impls pass the tier name first; same rule as toUpsell.
 */
internal fun createUpsell(tierName: String?, tierId: String?, labelText: String?) =
    toUpsell(tierId, tierName, labelText)
