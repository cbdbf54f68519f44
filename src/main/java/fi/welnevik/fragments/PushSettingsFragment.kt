/*
 * Shows the signed-in user's push notification subscriptions as a list of toggles under a header
 * row, and lets the user open a subscription's target or close the screen through a listener
 * passed in the arguments. onViewCreated attaches observers for the view model's loggedIn,
 * pushSubscriptions, errors and updating data, and each handler switches which of the progress
 * bar, message text and list is shown. onResume either starts a refresh through showProgress or
 * shows the notifications-disabled message. Between these callbacks the shared state is the
 * nullable binding and the loadingTimer subscription. Adapter rows call back into openTarget and
 * updateSubscription, which delegate to the view model.
 */
package fi.welnevik.fragments

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.MarginLayoutParams
import android.widget.CompoundButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isGone
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import fi.welnevik.R
import fi.welnevik.domain.PushSubscription
import fi.welnevik.util.UriScheme
import fi.welnevik.viewmodels.PushSettingsViewModel
import databinding.HeaderBinding
import databinding.IconSubscriptionBinding
import databinding.PushSettingsBinding
import databinding.SubscriptionBinding
import java.util.concurrent.TimeUnit
import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers

class PushSettingsFragment : Fragment() {

    /**
     * Extends Parcelable so the listener can be stored in the arguments Bundle under
     * "close_listener" and read back by notifyClose after the fragment is recreated.
     */
    interface CloseListener : Parcelable {
        fun onClose(fragment: Fragment)
    }

    private val viewModel: PushSettingsViewModel by viewModels()

    /**
     * Set only between onCreateView and onDestroyView, so every handler returns early when it is
     * null.
     */
    private var binding: PushSettingsBinding? = null
    /**
     * Non-null from the moment updating turns true until it turns false, even after the timer has
     * fired; onLoadingChanged reads this as the current loading state.
     */
    private var loadingTimer: Subscription? = null

    /**
     * Items are typed Any because the list holds one HeaderItem followed by PushSubscription
     * entries.
     */
    private inner class SubscriptionAdapter : ListAdapter<Any, ViewHolder>(itemCallback) {
        private inner class HeaderViewHolder(
            binding: HeaderBinding
        ) : ViewHolder(binding.root)

        private open inner class SubscriptionViewHolder(
            private val binding: SubscriptionBinding
        ) : ViewHolder(binding.root) {

            private fun onItemClick(subscription: PushSubscription, view: View) {
                openTarget(subscription)
            }

            private fun onToggleChanged(
                subscription: PushSubscription,
                button: CompoundButton,
                check: Boolean
            ) {
                updateSubscription(subscription, check)
            }

            open fun bind(subscription: PushSubscription) {
                binding.title.text = subscription.title
                binding.title.setOnClickListener { onItemClick(subscription, it) }
                binding.toggle.setSilentChecked(subscription.active)
                binding.toggle.setOnCheckedChangeListener { button, check ->
                    onToggleChanged(subscription, button, check)
                }
            }
        }

        private inner class IconViewHolder(
            private val binding: IconSubscriptionBinding
        ) : SubscriptionViewHolder(SubscriptionBinding.bind(binding.root)) {
            override fun bind(subscription: PushSubscription) {
                super.bind(subscription)

                // Category ids are matched case-insensitively: "NEWS24" gets the news icon, and
                // any id matching neither case gets the info icon.
                val icon = when {
                    subscription.categoryId.equals("news24", true) ->
                        R.drawable.ic_notification_news
                    subscription.categoryId.equals("subscribe_to_favorites", true) ->
                        R.drawable.ic_notification_favorites
                    else -> R.drawable.ic_notification_info
                }
                binding.icon.setImageResource(icon)

                // Favorites rows hide the default badge but keep its space (invisible) and show
                // the favorites badge. All other rows show the default badge and remove the
                // favorites badge from layout.
                if (subscription.categoryId.equals("subscribe_to_favorites", true)) {
                    binding.defaultBadge.isInvisible = true
                    binding.favoritesBadge.isVisible = true
                } else {
                    binding.defaultBadge.isVisible = true
                    binding.favoritesBadge.isGone = true
                }
            }
        }

        // 0: header, 1: subscription with icon, 2: plain subscription
        override fun getItemViewType(position: Int): Int = when (val item = getItem(position)) {
            is PushSubscription -> when {
                // Type 1, the icon row, is used when the view model reports the category id as a
                // reserved topic.
                item.isCategoryEnabled -> 1
                else -> 2
            }
            else -> 0
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            // The header (type 0) needs no data binding. The safe casts skip binding if an item or
            // holder does not match its type.
            when (getItemViewType(position)) {
                1, 2 -> {
                    (getItem(position) as? PushSubscription)?.let {
                        (holder as? SubscriptionViewHolder)?.bind(it)
                    }
                }
            }

            // The margin is reassigned on every bind because holders are recycled. With itemCount
            // 4, positions 0 to 2 get 0 and position 3 gets padding_large.
            holder.itemView.updateLayoutParams<MarginLayoutParams> {
                bottomMargin = when {
                    position < itemCount - 1 -> 0
                    else -> holder.itemView.resources
                        .getDimensionPixelOffset(R.dimen.padding_large)
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            return when (viewType) {
                0 -> HeaderViewHolder(HeaderBinding.inflate(inflater, parent, false))
                1 -> IconViewHolder(IconSubscriptionBinding.inflate(inflater, parent, false))
                else -> SubscriptionViewHolder(SubscriptionBinding.inflate(inflater, parent, false))
            }
        }
    }

    /**
     * This property reads viewModel, so it needs the fragment instance, which is why the adapter
     * is an inner class.
     */
    private val PushSubscription.isCategoryEnabled
        get() = viewModel.isReservedTopic(categoryId)

    private fun openTarget(item: PushSubscription) {
        // Navigation and closing happen only when toTarget returns a target; a null result does
        // nothing.
        viewModel.toTarget(item)?.let { target ->
            UriScheme.openTargetWithFlag(requireActivity(), target, false)
            notifyClose()
        }
    }

    private fun updateSubscription(item: PushSubscription, enabled: Boolean) {
        viewModel.updateSubscription(item.categoryId, enabled)
    }

    private fun onRetryClicked(view: View) {
        showProgress()
    }

    private fun onApplyClicked(view: View) {
        notifyClose()
    }

    private fun onLoadingChanged(ongoing: Boolean) {
        // Ignores a repeated state: two true values in a row start only one timer, and false with
        // no timer does nothing.
        if (ongoing == (loadingTimer != null)) return

        if (ongoing) {
            // The progress bar appears only after 600 ms of loading
            replaceTimer(
                Observable.timer(600, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                    .subscribe { showLoadingBar(it) }
            )
        } else {
            // Cancelling before the 600 ms elapse means a short load never shows the bar at all.
            replaceTimer(null)
            binding?.progressBar?.isGone = true
        }
    }

    private fun showLoadingBar(unused: Long) {
        binding?.progressBar?.isVisible = true
    }

    private fun onSignedInChanged(signedIn: Boolean) {
        val binding = binding ?: return

        // When signed out, the list keeps its layout space and the message area shows the login
        // prompt.
        binding.subscriptionList.isInvisible = !signedIn
        binding.messageText.isGone = signedIn

        if (!signedIn) {
            binding.messageText.setText(R.string.settings_message_push_notifications_login_prompt)
            binding.progressBar.isGone = true
        }
    }

    private fun onSubscriptionsChanged(
        adapter: SubscriptionAdapter,
        categories: List<PushSubscription>
    ) {
        // The header is always prepended, so an empty category list still gives one row. The
        // adapter is updated even when the view is gone.
        adapter.submitList(listOf(HeaderItem()) + categories)

        val binding = binding ?: return
        binding.progressBar.isGone = true
        binding.subscriptionList.isVisible = true
        binding.messageText.isGone = true
    }

    private fun onError(throwable: Throwable?) {
        if (throwable == null) return
        // Resetting the error keeps it from being shown again when an observer re-attaches. The
        // resulting null value comes back through this method and stops at the first check.
        viewModel.errors.value = null
        val binding = binding ?: return

        binding.messageText.isVisible = true
        binding.messageText.setText(R.string.alert_network_failure_message)

        binding.progressBar.isGone = true
        binding.subscriptionList.isInvisible = true

        // Tapping anywhere on the root retries; showProgress removes this listener again.
        binding.root.setOnClickListener { onRetryClicked(it) }
    }

    private fun replaceTimer(timer: Subscription?) {
        loadingTimer?.unsubscribe()
        loadingTimer = timer
    }

    /**
     * Unlike the delayed bar in onLoadingChanged, this shows the bar at once. The refreshed data
     * then arrives through the observers.
     */
    private fun showProgress() {
        val binding = binding ?: return
        binding.root.setOnClickListener(null)
        binding.progressBar.isVisible = true
        binding.messageText.isGone = true
        binding.subscriptionList.isInvisible = true

        viewModel.refresh()
    }

    private fun notifyClose() {
        (arguments?.getParcelable<CloseListener>("close_listener") as? CloseListener)?.onClose(this)
    }

    override fun onResume() {
        super.onResume()

        val binding = binding ?: return

        // Refreshes on every resume while notifications are enabled, so returning to the screen
        // reloads the list.
        if (viewModel.isNotificationsEnabled) {
            showProgress()
        } else {
            binding.subscriptionList.isInvisible = true
            binding.progressBar.isGone = true
            binding.messageText.isVisible = true
            binding.messageText.setText(R.string.settings_message_push_notifications_disabled)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): ConstraintLayout {
        val binding = PushSettingsBinding.inflate(inflater, container, false)
        this.binding = binding
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The observers are bound to viewLifecycleOwner, so they stop before onDestroyView clears
        // the binding.
        viewModel.loggedIn.observe(viewLifecycleOwner) { signedIn -> onSignedInChanged(signedIn) }

        val adapter = SubscriptionAdapter()

        binding?.subscriptionList?.run {
            layoutManager = LinearLayoutManager(requireContext())
            this.adapter = adapter
        }

        viewModel.pushSubscriptions.observe(viewLifecycleOwner) { items ->
            onSubscriptionsChanged(adapter, items)
        }
        viewModel.errors.observe(viewLifecycleOwner) { throwable -> onError(throwable) }
        viewModel.updating.observe(viewLifecycleOwner) { ongoing -> onLoadingChanged(ongoing) }

        val showApply = arguments?.getBoolean("show_apply", false) ?: false
        binding?.applyButton?.run {
            isVisible = showApply

            if (showApply) setOnClickListener { onApplyClicked(it) }
        }

        // With no item animator, list changes from submitList apply without change animations.
        binding?.subscriptionList?.itemAnimator = null
    }

    override fun onDestroyView() {
        binding = null
        super.onDestroyView()
    }

    companion object {
        // The listener and the apply button flag are passed in the fragment's arguments
        @JvmStatic
        fun newInstance(listener: CloseListener?, showApply: Boolean) =
            PushSettingsFragment().also {
                it.arguments = Bundle().apply {
                    // The key is left absent for a null listener, so notifyClose finds nothing to
                    // call.
                    listener?.run { putParcelable("close_listener", this) }
                    putBoolean("show_apply", showApply)
                }
            }

        // Marker item for the header row at the top of the list
        private class HeaderItem

        /**
         * Subscriptions are treated as the same item when their categoryId matches, and any two
         * header rows match. Contents are compared with equals, and each HeaderItem is a new
         * instance compared by identity, so the header counts as changed on every submit.
         */
        private val itemCallback = object : DiffUtil.ItemCallback<Any>() {
            @SuppressLint("DiffUtilEquals")
            override fun areContentsTheSame(oldItem: Any, newItem: Any): Boolean {
                return oldItem == newItem
            }

            override fun areItemsTheSame(oldItem: Any, newItem: Any): Boolean {
                return when {
                    oldItem is PushSubscription && newItem is PushSubscription ->
                        oldItem.categoryId == newItem.categoryId
                    oldItem is HeaderItem && newItem is HeaderItem -> true
                    else -> false
                }
            }
        }
    }
}
