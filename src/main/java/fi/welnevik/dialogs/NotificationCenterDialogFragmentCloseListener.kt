/*
 * Dismisses the enclosing NotificationCenterDialogFragment when a push-settings fragment asks to
 * close, and holds no state, so it can be written to and rebuilt from a Parcel.
 */
package fi.welnevik.dialogs

import android.os.Parcel
import android.os.Parcelable
import androidx.fragment.app.Fragment
import fi.welnevik.fragments.PushSettingsFragment

class NotificationCenterDialogFragmentCloseListener() : PushSettingsFragment.CloseListener,
    Parcelable {

    /**
     * Does nothing unless the caller's direct parent is a NotificationCenterDialogFragment, since
     * the safe cast then yields null.
     */
    override fun onClose(caller: Fragment) {
        (caller.parentFragment as? NotificationCenterDialogFragment)?.dismiss()
    }

    override fun describeContents() = 0
    /**
     * Writes one int that createFromParcel reads and discards; keep both sides paired.
     */
    override fun writeToParcel(out: Parcel, flags: Int) { out.writeInt(1) }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<NotificationCenterDialogFragmentCloseListener> =
            object : Parcelable.Creator<NotificationCenterDialogFragmentCloseListener> {
                override fun createFromParcel(`in`: Parcel): NotificationCenterDialogFragmentCloseListener {
                    `in`.readInt()
                    return NotificationCenterDialogFragmentCloseListener()
                }
                override fun newArray(size: Int) = arrayOfNulls<NotificationCenterDialogFragmentCloseListener?>(size)
            }
    }
}
