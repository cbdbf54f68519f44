/*
 * Holds an optional tier id, tier name and label text, all nullable, as a Serializable value.
 */
package se.tv4.tv4play.domain.model.content.misc

import java.io.Serializable

data class Upsell(
    val tierId: String?,
    val tierName: String?,
    val labelText: String?
) : Serializable {
    companion object {}
}
