/*
 * Shows the account screen: device and app version info, the signed-in user or a sign-in button,
 * and switches for preview playback and compatibility mode. onViewCreated fills the static info
 * and wires the switches, while onResume and onRefresh call loadUser, whose result reaches
 * bindUser on the main thread. The last bound user is kept in a field so the clipboard text can
 * say whether someone is signed in. The view binding is cleared in onDestroyView, so every method
 * that touches views returns early once it is null.
 */
package fi.welnevik.fragments.myaccount

import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import fi.welnevik.BuildConfig
import fi.welnevik.R
import fi.welnevik.customviews.PreviewPlayer
import fi.welnevik.domain.User
import fi.welnevik.fragments.BaseFragment
import fi.welnevik.playback.SecurityLevelService
import fi.welnevik.util.AppAlertDialogBuilder
import fi.welnevik.util.PushSubscriptionRepository
import common.ConsentManager
import common.DeviceUtils
import common.ErrorReporter
import common.LayoutUtils
import common.LoginRepository
import common.PreviewSettings
import common.UserRepository
import databinding.MyDetailsBinding
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.format.DateTimeFormat
import org.joda.time.format.DateTimeFormatter
import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.SerialSubscription
import rx.subscriptions.Subscriptions
import java.util.TimeZone

class MyDetailsFragment : BaseFragment() {

    private var binding: MyDetailsBinding? = null
    private var user: User? = null
    /**
     * Setting a new subscription unsubscribes the previous one, so repeated loadUser calls from
     * resume and refresh never leave two user streams binding at once.
     */
    private val userSubscription = SerialSubscription()


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): ConstraintLayout {
        binding = MyDetailsBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onDestroyView() {
        // Stops the user stream before the binding is dropped, so no late emission reaches
        // bindUser for a destroyed view.
        userSubscription.set(Subscriptions.empty())
        binding = null
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        loadUser()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // bindAppInfo does its own binding null check, so it can run before the local binding is
        // read.
        bindAppInfo()
        val binding = this.binding ?: return

        // --- Preview toggle ---
        binding.previewSwitch.setSilentChecked(PreviewSettings.isEnabled())
        // The stored state is applied before this listener is attached, so restoring it does not
        // initialize or release the shared player.
        binding.previewSwitch.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                PreviewPlayer.SharedPlayerHolder.initialize("main")
            } else {
                PreviewPlayer.SharedPlayerHolder.release(null)
            }
            // The setting is saved only after the player has been started or released.
            PreviewSettings.setEnabled(isChecked)
        }

        // --- Compatibility mode toggle ---
        binding.compatibilitySwitch.setSilentChecked(SecurityLevelService.isCompatibilityMode())
        binding.compatibilitySwitch.setOnCheckedChangeListener { _, isChecked ->
            SecurityLevelService.setCompatibilityMode(isChecked)
        }

        binding.helpButton.setOnClickListener {
            val activity = activity ?: return@setOnClickListener
            ConsentManager.getInstance(activity.applicationContext).showConsentDialog(activity)
        }
    }

    override fun onRefresh() {
        super.onRefresh()
        loadUser()
    }

    @SuppressLint("SetTextI18n")
    private fun bindAppInfo() {
        val context = this.context ?: return
        val binding = this.binding ?: return

        // For example manufacturer "Acme", model "X1" and release "13" give "Acme X1, android 13".
        val androidVersionString = String.format("%s %s, android %s", Build.MANUFACTURER, Build.MODEL,
                Build.VERSION.RELEASE)
        val deviceInfoString = getString(R.string.device_info, androidVersionString)

        val versionString = String.format("%s (%s - %d)",
                getString(context.applicationInfo.labelRes), BuildConfig.VERSION_NAME, BuildConfig.VERSION_CODE)
        val versionInfoString = getString(R.string.application_info, versionString)

        // When cast is unsupported this is an empty string, so the text does not end with a stray
        // line break.
        val castInfoString = if (DeviceUtils.isCastSupported(context)) "\n" + getString(R.string.cast_id, DeviceUtils.getReceiverAppId()) else ""

        binding.appInfoText.text = deviceInfoString + "\n" + versionInfoString + castInfoString
        binding.copyInfoButton.setOnClickListener { copyInfoToClipboard() }

    }

    private fun copyInfoToClipboard() {
        val context = context ?: return
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The HTML and plain versions are built from the same data and differ only in the line
        // separator; user is whatever bindUser last stored and may be null.
        val htmlText = buildInfoText(context, user, "<br/>")
        val txtText = buildInfoText(context, user, "\n")
        val clip = ClipData.newHtmlText(getString(R.string.about_application), txtText, htmlText)
        clipboard.primaryClip = clip
        Toast.makeText(activity, R.string.copied_to_clipboard, Toast.LENGTH_SHORT).show()

    }

    private fun buildInfoText(context: Context, user: User?, lineBreak: String): String {
        val sb = StringBuilder()
        val androidVersionString = String.format("%s %s, android %s", Build.MANUFACTURER, Build.MODEL,
                Build.VERSION.RELEASE)
        sb.append(getString(R.string.device_info, androidVersionString))
        sb.append(lineBreak)

        val versionString = String.format("%s (%s - %d)",
                getString(context.applicationInfo.labelRes), BuildConfig.VERSION_NAME, BuildConfig.VERSION_CODE)
        sb.append(getString(R.string.application_info, versionString))
        sb.append(lineBreak)

        // The yes/no value depends only on whether a user is bound; the id and username lines
        // follow only for a bound user.
        sb.append(getString(R.string.loggedin_info, if (user != null) "Kyllä" else "Ei"))
        sb.append(lineBreak)
        if (user != null) {
            sb.append(getString(R.string.loggenin_id, user.userId?.toString()))
            sb.append(lineBreak)
            sb.append(getString(R.string.loggenin_username, user.username))
            sb.append(lineBreak)
        }
        // The timestamp line is the last one and gets no trailing separator.
        sb.append(String.format("Tiedot kerätty %s", dateFormatter().print(DateTime.now())))
        return sb.toString()
    }

    private fun dateFormatter(): DateTimeFormatter {
        // Uses the device's current default time zone and a 24-hour clock.
        return DateTimeFormat.forPattern("dd.MM.yyyy HH:mm")
                .withZone(DateTimeZone.forTimeZone(TimeZone.getDefault()))
    }

    private fun loadUser() {
        // The loading state shows until the first user emission or an error arrives.
        showLoading()
        val subscription = UserRepository.observeUser()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { user ->
                            showContent()
                            bindUser(user)
                        },
                        { ex ->
                            Log.e("MyDetails", "Error showing user info", ex)
                            ErrorReporter.report(ex)
                            showError(ex)
                        })
        // Replaces and unsubscribes any earlier load still running.
        userSubscription.set(subscription)
    }

    private fun bindUser(user: User?) {
        // Stored even when the view is gone, so the copied info still reflects the latest user.
        this.user = user
        val binding = this.binding ?: return

        // A null user means signed out: the signed-in views are hidden and the sign-in button is
        // shown instead.
        if (user == null) {
            binding.signedInViews.visibility = View.GONE
            binding.signIn.visibility = View.VISIBLE
            binding.signIn.setOnClickListener { showLoginPrompt() }

        } else {
            binding.signedInViews.visibility = View.VISIBLE
            binding.signIn.visibility = View.GONE

            binding.usernameText.text = user.username

            binding.logoutButton.setOnClickListener { showLogoutDialog() }
        }
    }


    private fun showLoginPrompt(): Subscription? {
        val activity = activity ?: return null

        // Reloads the user when the login flow calls back; the returned subscription is not kept
        // by the click listener.
        return LayoutUtils.showLogin(activity) { loadUser() }
    }

    private fun showLogoutDialog() {
        val title = layoutInflater.inflate(R.layout.dialog_window_title, null, false) as TextView
        title.setText(R.string.logout_confirmation_title)

        AppAlertDialogBuilder(context, R.style.Theme_Katsomo_Dialog)
            .setCustomTitle(title)
            .setMessage(R.string.logout_confirmation_msg)
            .setPositiveButton(R.string.yes) { _, _ ->
                // Clear push subscription database BEFORE logging out
                clearPushSubscriptions()

                // Only the first emission is used; the user is cleared and reloaded only if that
                // login reports itself invalidated, otherwise the screen stays unchanged.
                LoginRepository.endSession(context)
                    .take(1)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ login ->
                        if (login.isInvalidated()) {
                            UserRepository.setUser(null)
                            loadUser()
                        }
                    }, { e ->
                        Log.d("MyDetails", "Sign out error", e)
                        ErrorReporter.report(e)
                    })
            }
            .setNegativeButton(R.string.no) { dialog, _ -> dialog.dismiss() }
            .create().show()
    }

    private fun clearPushSubscriptions() {
        val repository = PushSubscriptionRepository(context)
        // The clearing runs on the io scheduler and is not awaited, so endSession starts without
        // waiting for it.
        Observable.just(repository)
            .map { repo ->
                Log.d("MyDetails", "Clearing PushSubscription database")
                repo.clearAll(context)
            }
            .doOnTerminate { repository.close() }
            .subscribeOn(Schedulers.io())
            .subscribe(
                {
                    Log.d("MyDetails", "PushSubscription database cleared")
                },
                { e ->
                    Log.d("MyDetails", "Failed to clear PushSubscription database during logout", e)
                    ErrorReporter.report(e)
                }
            )
    }

    companion object
}
