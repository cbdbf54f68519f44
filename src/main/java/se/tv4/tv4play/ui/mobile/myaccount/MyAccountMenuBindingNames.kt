package se.tv4.tv4play.ui.mobile.myaccount

import android.content.Context
import se.tv4.tv4play.ui.common.dialogs.ErrorDialog
import se.tv4.tv4playtab.databinding.CellProfileBinding
import se.tv4.tv4playtab.databinding.FragmentMyAccountMenuBinding
import se.tv4.tv4playtab.databinding.LayoutSpinnerTransparentBackgroundBinding

/** The spinner overlay of the account menu (layout id progress_bar). */
internal val FragmentMyAccountMenuBinding.loadingView: LayoutSpinnerTransparentBackgroundBinding
    get() = progressBar

/** The cell of the active profile (layout id layout_profile_avatar). */
internal val FragmentMyAccountMenuBinding.activeProfileCell: CellProfileBinding
    get() = layoutProfileAvatar

/**
 * [ErrorDialog.show] as the decompiled account menu calls it: [defaults] is the mask of the
 * arguments left at their defaults (the message), so it is not read.
 */
internal fun ErrorDialog.showError(context: Context, onRetry: () -> Any?, onCancel: (() -> Unit)?, defaults: Int): Unit =
    show(context, { onRetry() }, onCancel)
