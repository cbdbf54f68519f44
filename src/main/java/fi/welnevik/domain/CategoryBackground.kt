/*
 * Pairs a category's muted background color with a blur hash string, read from JSON and
 * parcelable.
 */
package fi.welnevik.domain

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class CategoryBackground(
    @SerializedName("muteBgColor")
    var muteBgColor: BackgroundColor?,
    @SerializedName("blurHash")
    var blurHash: String?
) : Parcelable
