/*
 * Shows at most one error dialog with a Retry button at a time, keeping the last shown dialog so
 * that a call made while it is showing is logged and ignored.
 */
package se.tv4.tv4play.ui.common.dialogs

import android.content.Context
import androidx.appcompat.app.AlertDialog
import fi.welnevik.R
import java.lang.ref.WeakReference
import se.tv4.tv4play.ui.common.util.device.isTvDevice
import timber.log.Timber

object ErrorDialog {
    /**
     * The dialog is held weakly so the singleton does not keep it alive; once it is collected,
     * isVisible is false and a new dialog can be shown.
     */
    private var currentDialog: WeakReference<AlertDialog>? = null

    private val isVisible: Boolean
        get() = currentDialog?.get()?.isShowing == true

    fun show(
        context: Context,
        onRetry: () -> Unit,
        onCancel: (() -> Unit)? = null,
        message: String = context.getString(R.string.error_message__unknown_error),
    ) {
        if (isVisible) {
            Timber.w("Dialog is already visible")
            return
        }

        val dialog = AlertDialog.Builder(context).apply {
            setMessage(message)
            setCancelable(true)
            setPositiveButton(R.string.general__retry) { _, _ -> onRetry() }
            // Cancel appears only when onCancel is given; cancelling the dialog, e.g. with back,
            // also calls onCancel if present.
            if (onCancel != null) setNegativeButton(R.string.general__cancel) { _, _ -> onCancel() }
            setOnCancelListener { onCancel?.invoke() }
        }.show()

        currentDialog = WeakReference(dialog)

        // On TV devices, focus moves to Retry so that D-pad navigation starts there.
        if (context.isTvDevice) {
            val positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
            positiveButton.requestFocus()
        }
    }
}
