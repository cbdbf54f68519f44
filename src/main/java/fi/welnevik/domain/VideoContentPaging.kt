/*
 * Gson-mapped page of videos that substitutes empty metadata and an empty list for absent fields.
 */
package fi.welnevik.domain

import com.google.gson.annotations.SerializedName

data class VideoContentPaging(
        @SerializedName("metadata") var metadataVal: Paging.Metadata? = null,
        @SerializedName("result") var resultVal: List<Video>? = null): Paging<Video> {

    override fun getMetadata(): Paging.Metadata = metadataVal ?: Paging.Metadata()

    override fun getResult(): List<Video> = resultVal?.filterNotNull()?.toMutableList() ?: mutableListOf()

    override fun append(result: List<Video>?) {
        // Null elements are dropped from the existing list before the new page is added; a null
        // argument leaves the list unchanged.
        if(result != null) resultVal = getResult().plus(result)
    }
}
