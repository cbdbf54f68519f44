package fi.welnevik.domain

import com.google.gson.annotations.SerializedName

data class VideoContentPaging(
        @SerializedName("metadata") var metadataVal: Paging.Metadata? = null,
        @SerializedName("result") var resultVal: List<Video>? = null): Paging {

    override val metadata: Paging.Metadata
        get() = metadataVal ?: Paging.Metadata()

    /**
     * Null entries are dropped, and each call builds a new list, so changing it leaves resultVal
     * untouched.
     */
    override val result: List<Video>
        get() = resultVal?.filterNotNull()?.toMutableList() ?: mutableListOf()

    override fun append(result: List<Video>?) {
        // A null page is ignored. New items go after the existing ones.
        if(result != null) resultVal = this.result.plus(result)
    }
}
