/*
 * Names the asset for the receiver; Gson writes type alongside value.
 */
package se.tv4.cc3.dto.cc3

data class AssetId(
    val value: String
) : SendableCastMessage {
    val type: String = "assetId"
}
