/*
 * Helpers that build comma-separated ad tag strings, including a stream tag pair.
 */
package se.tv4.nordicplayer.ads

object AdTags {
    fun appendTag(tag: String?, builder: StringBuilder) {
        if (tag.isNullOrEmpty()) {
            return
        }

        // A comma goes only between tags, never in front of the first one.
        if (builder.isEmpty()) {
            builder.append(tag)
        } else {
            builder.append(',').append(tag)
        }
    }

    /**
     * Replaces '.' and ',' in the stream id with '_'.
     */
    fun buildStreamTag(streamId: String): String {
        val id = streamId.replace('.', '_').replace(',', '_')
        // For example, "a.b,c" gives "ns_st_mv-a_b_c,android_a_b_c".
        return "ns_st_mv-$id,android_$id"
    }
}
