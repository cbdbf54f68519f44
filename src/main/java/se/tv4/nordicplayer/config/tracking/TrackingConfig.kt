/*
 * Bundles up to five tracking configs, any of which may be null, into one value that compares and
 * hashes by its parts. equals and hashCode defer to each part's own overrides, so the whole
 * compares by content as long as each part does. toString embeds each part's own toString and
 * prints null for absent parts.
 */
package se.tv4.nordicplayer.config.tracking

/**
 * Aggregated tracking configuration; each part is optional.
 *
 * @property youboraTrackingConfig
 * @property nielsenTrackingConfig
 * @property wireTrackingConfig
 * @property kilkayaTrackingConfig
 * @property finnPanelConfig
 */
class TrackingConfig(
    val youboraTrackingConfig: YouboraTrackingConfig?,
    val nielsenTrackingConfig: NielsenTrackingConfig?,
    val wireTrackingConfig: WireTrackingConfig?,
    val kilkayaTrackingConfig: KilkayaTrackingConfig?,
    val finnPanelConfig: FinnPanelConfig?
) {

    override fun toString(): String =
        "TrackingConfig(" +
            "youboraTrackingConfig=$youboraTrackingConfig, " +
            "nielsenTrackingConfig=$nielsenTrackingConfig, " +
            "wireTrackingConfig=$wireTrackingConfig, " +

            "kilkayaTrackingConfig=$kilkayaTrackingConfig, " +
            "finnPanelenConfig=$finnPanelConfig" +
            ")"

    /**
     * The != checks on nullable parts treat two nulls as equal, and a null against a non-null as
     * unequal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TrackingConfig) return false

        if (youboraTrackingConfig != other.youboraTrackingConfig) return false
        if (nielsenTrackingConfig != other.nielsenTrackingConfig) return false
        if (wireTrackingConfig != other.wireTrackingConfig) return false

        if (kilkayaTrackingConfig != other.kilkayaTrackingConfig) return false
        if (finnPanelConfig != other.finnPanelConfig) return false

        return true
    }

    override fun hashCode(): Int {
        // Each null part adds 0 to the hash. For example, a config with all five parts null hashes
        // to 0.
        var result = youboraTrackingConfig?.hashCode() ?: 0
        result = 31 * result + (nielsenTrackingConfig?.hashCode() ?: 0)
        result = 31 * result + (wireTrackingConfig?.hashCode() ?: 0)

        result = 31 * result + (kilkayaTrackingConfig?.hashCode() ?: 0)
        result = 31 * result + (finnPanelConfig?.hashCode() ?: 0)

        return result
    }
}
