/*
 * Persisted app-rating state: an enabled flag, a dialog-shown flag and a playback count.
 */
package se.tv4.tv4play.api.storage

interface AppRatingStore {
    var isAppRatingEnabled: Boolean

    var wasAppRatingDialogShown: Boolean

    var successfulPlaybacks: Int

    fun markAppRatingDialogShown()
}
