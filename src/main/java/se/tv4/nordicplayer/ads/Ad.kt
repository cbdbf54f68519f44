/*
 * Describes one ad within its break: its kind, index, position, optional duration, source and
 * tracking params.
 */
package se.tv4.nordicplayer.ads

data class Ad(
    val adBreak: AdBreak,
    val type: AdType,
    val index: Int,
    val position: AdPosition,
    val durationMs: Long?,
    val customId: String,
    val source: AdSource,
    val params: Map<String, String>
) {
    /**
     * Without explicit params, the map holds only the customId, under the key "customId".
     */
    constructor(
        adBreak: AdBreak,
        type: AdType,
        index: Int,
        position: AdPosition,
        durationMs: Long?,
        customId: String,
        source: AdSource
    ) : this(
        adBreak,
        type,
        index,
        position,
        durationMs,
        customId,
        source,
        mapOf("customId" to customId)
    )
}
