/*
 * Shows the signed-in user's notification inbox as a list, or a short explanation for signed-out
 * users. The view binding is inflated in onCreateView and the list adapter is set up in
 * onViewCreated, and both are dropped again in onDestroyView. Between onStart and onStop the
 * fragment subscribes to the repository's message update stream and passes each result or error to
 * the view model. onResume attaches to the view model's messages LiveData, which pushes each list
 * into the adapter. Stopping disposes the subscription and marks the inbox messages read.
 */
package se.tv4.tv4play.ui.mobile.myaccount.notifications

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import fi.welnevik.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import se.tv4.tv4play.domain.model.notification.NotificationCenterMessage
import se.tv4.tv4play.services.image.ImageLoader
import se.tv4.tv4play.services.tracking.TrackingManager
import se.tv4.tv4play.services.tracking.events.PageEvent
import se.tv4.tv4playtab.databinding.FragmentNotificationCenterBinding
import se.tv4.tv4play.ui.common.widgets.view.hide
import se.tv4.tv4play.ui.common.widgets.view.show
import timber.log.Timber

class NotificationCenterFragment : Fragment() {

    companion object {
        val TAG: String = NotificationCenterFragment::class.java.name
    }

    private val viewModel: NotificationCenterViewModel by viewModel()
    private val imageLoader: ImageLoader by inject()
    private val trackingManager: TrackingManager by inject()

    /**
     * Non-null only between onCreateView and onDestroyView, so later code reaches it through safe
     * calls and does nothing outside that window.
     */
    private var binding: FragmentNotificationCenterBinding? = null

    private var messagesAdapter: NotificationCenterMessagesAdapter? = null

    private var inboxDisposable: Disposable? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentNotificationCenterBinding.inflate(inflater, container, false)
        // The binding was assigned on the line above, so the non-null assertion holds here.
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
        // The adapter belongs to the destroyed RecyclerView, and onViewCreated builds a new one
        // for the next view.
        messagesAdapter = null
    }

    override fun onResume() {
        super.onResume()
        trackingManager.trackPageEvent(PageEvent.PageViewEvent("/my-account/notifications"))
        if (viewModel.isLoggedIn()) {
            // Removing earlier observers first stops each resume from adding another observer on
            // the same view lifecycle, which would submit every list more than once.
            viewModel.messages.removeObservers(viewLifecycleOwner)
            viewModel.messages.observe(viewLifecycleOwner, { messages: List<NotificationCenterMessage>? ->
                val messagesList = messages.orEmpty()
                messagesAdapter?.submitList(messagesList)
            })
        } else {
            // Signed-out users see the headline and description text, and the message list is
            // hidden.
            binding?.let {
                it.infoTitle.text = getString(R.string.my_account__notifications__headline)
                it.infoText.text = getString(R.string.my_account__notifications__description)
                it.layoutNoContent.show()
                it.messagesRecyclerview.hide()
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Updates are fetched on the IO scheduler and delivered on the main thread, and errors go
        // to the view model instead of being thrown.
        val disposable = viewModel.inboxRepository.messageUpdates
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ viewModel.onInboxUpdated(it) }, { viewModel.onInboxError(it) })
        inboxDisposable = disposable
        // The disposable is also added to the view model's disposables, on top of the local
        // reference that onStop disposes.
        viewModel.disposables.add(disposable)
    }

    override fun onStop() {
        super.onStop()
        inboxDisposable?.dispose()
        inboxDisposable = null
        // This runs on every stop after the update subscription is dropped, so leaving the screen
        // marks the messages read.
        viewModel.inboxRepository.airshipInbox.markAllMessagesRead()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding?.messagesRecyclerview?.let { recyclerView ->
            recyclerView.layoutManager = LinearLayoutManager(requireContext())
            messagesAdapter = NotificationCenterMessagesAdapter(imageLoader).apply {
                clickListener = this@NotificationCenterFragment::onMessageClick
            }
            recyclerView.adapter = messagesAdapter
            recyclerView.isNestedScrollingEnabled = false
            addItemDecoration(recyclerView)
        }
    }

    private fun addItemDecoration(recyclerView: RecyclerView) {
        val itemDecoration = NotificationCenterSpacingDecorator()
        recyclerView.addItemDecoration(itemDecoration)
    }

    /**
     * This is the adapter's click handler, and it only writes a debug log.
     */
    private fun onMessageClick(message: NotificationCenterMessage) {
        Timber.d("NotificationCenterFragment: onMessageClick $message")
    }
}
