/*
 * Pages curated items from JSON, exposing only items whose asset or category has a type.
 */
package fi.welnevik.domain

import com.google.gson.annotations.SerializedName

data class MixedContentPaging(
    @SerializedName("metadata")
    var metadataVal: Paging.Metadata? = null,
    @SerializedName("result")
    var resultVal: List<CuratedItem>? = null
) : Paging<CuratedItem> {
    /**
     * Missing metadata yields a default Metadata.
     */
    override fun getMetadata() = metadataVal ?: Paging.Metadata()

    override fun getResult() = (resultVal?.filter {
            (it.asset?.type != null) || (it.category?.type != null)
        }) ?: ArrayList()

    override fun append(newPages: List<CuratedItem>?) {
        if (newPages != null) {
            // New pages are stored unfiltered, and getResult filters them again on every read.
            resultVal = getResult() + newPages
        }
    }

}
