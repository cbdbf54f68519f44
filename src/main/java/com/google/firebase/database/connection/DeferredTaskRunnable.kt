/*
 * Runnable that sets the previous-stroke color of a profile avatar from two flags: the active
 * border color when active, half-transparent white when only dimmed, and transparent otherwise.
 */
package com.google.firebase.database.connection

import com.google.android.gms.tasks.TaskCompletionSource
import fi.welnevik.R
import se.tv4.tv4play.ui.tv.profile.common.ProfileAvatarListAdapter.ProfileAvatarViewHolder

class DeferredTaskRunnable : Runnable {
    val active: Boolean
    val dimmed: Boolean
    val target: Any
    /**
     * Fixed at 1 because the only constructor never assigns it, so run takes the view-holder
     * branch.
     */
    val kind: Int = 1

    /**
     * Stores the view holder as target, which run casts back to ProfileAvatarViewHolder.
     */
    constructor(active: Boolean, target: ProfileAvatarViewHolder, dimmed: Boolean) {
        this.active = active
        this.target = target
        this.dimmed = dimmed
    }

    override fun run() {
        when (kind) {
            0 -> {
                val pers = target as PersistentConnectionImpl?
                val previousState: PersistentConnectionImpl.ConnectionState? = pers!!.connectionState
                val disconnected: Boolean
                if (previousState == PersistentConnectionImpl.ConnectionState.Disconnected) {
                    disconnected = true
                } else {
                    disconnected = false
                }
                ConnectionUtils.hardAssert(disconnected, "Not in disconnected state: %s", previousState)
                pers.connectionState = PersistentConnectionImpl.ConnectionState.GettingToken
                pers.currentGetTokenAttempt++
                val tokenFuture: TaskCompletionSource<Any?>? = TaskCompletionSource()
                throw NullPointerException()
            }

            else -> {
                val viewHolder = target as ProfileAvatarViewHolder?
                if (active) {
                    // Active takes priority: with active and dimmed both true, the active border
                    // color is used.
                    val color4 = viewHolder!!.itemView.getContext()
                        .getColor(R.color.profile_active_border_color)
                    // Each branch sets one color and returns, so exactly one stroke color is
                    // applied per run.
                    viewHolder.binding.profileAvatar.setStrokePreviousColor(color4)
                    return
                } else if (dimmed) {
                    // Reached only when active is false and dimmed is true.
                    val color5 = viewHolder!!.itemView.getContext().getColor(R.color.white_alpha_50)
                    viewHolder.binding.profileAvatar.setStrokePreviousColor(color5)
                    return
                } else {
                    val color6 = viewHolder!!.itemView.getContext().getColor(R.color.transparent)
                    viewHolder.binding.profileAvatar.setStrokePreviousColor(color6)
                    return
                }
            }
        }
    }
}
