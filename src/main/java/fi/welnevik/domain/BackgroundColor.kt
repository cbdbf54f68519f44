/*
 * Holds a JSON hex color string, parcelable between Android components.
 */
package fi.welnevik.domain

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import fi.welnevik.util.LabelUtils
import kotlinx.parcelize.Parcelize

@Parcelize
data class BackgroundColor(
    @SerializedName("hex")
    var hex: String?
) : Parcelable {
    /**
     * Null when hex is null; otherwise LabelUtils parses it.
     */
    val color get() = hex?.let { LabelUtils.parseColor(it) }
}
