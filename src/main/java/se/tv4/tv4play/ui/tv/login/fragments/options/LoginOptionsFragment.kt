/*
 * Shows the TV login choices, activation code and QR code, and adds the chosen activation screen
 * as a child fragment in the right-hand container. Fullscreen mode is read from the arguments in
 * onAttach and used in onViewCreated. In fullscreen the list just takes focus; otherwise the first
 * option opens at once. Activation results from the child fragments reach a listener registered in
 * onCreate. A success is re-sent to this fragment's own host as a login event carrying the user
 * name and token.
 */
package se.tv4.tv4play.ui.tv.login.fragments.options

import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import androidx.fragment.app.FragmentResultListener
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import fi.welnevik.R
import kotlinx.android.parcel.Parcelize
import org.koin.android.ext.android.inject
import se.tv4.tv4play.services.tracking.TrackingManager
import se.tv4.tv4play.services.tracking.events.PageEvent
import se.tv4.tv4play.ui.common.util.dpToPx
import se.tv4.tv4play.ui.tv.login.fragments.activation.ActivationBaseFragment
import se.tv4.tv4play.ui.tv.login.fragments.activation.ActivationCodeFragment
import se.tv4.tv4play.ui.tv.login.fragments.activation.ActivationQrCodeFragment
import se.tv4.tv4play.ui.tv.options.BaseOptionFragment
import se.tv4.tv4play.ui.tv.options.UserOptionsAdapter.UserOption
import se.tv4.tv4play.ui.tv.options.UserOptionsAdapter.UserOption.LOGIN_ACTIVATION_CODE
import se.tv4.tv4play.ui.tv.options.UserOptionsAdapter.UserOption.LOGIN_QR_CODE
import timber.log.Timber

class LoginOptionsFragment : BaseOptionFragment() {
  private val trackingManager: TrackingManager by inject()
  private var fullscreenMode: Boolean = false

  override fun getUserOptions() = listOf(
    LOGIN_ACTIVATION_CODE,
    LOGIN_QR_CODE
  )

  override fun onOptionSelected(
    selectedOption: UserOption
  ) {
    Timber.d("LoginOptionsFragment - Login option selected: %s", selectedOption)

    // Only the two options from getUserOptions are mapped; any other option throws.
    val fragment: ActivationBaseFragment = when (selectedOption) {
      LOGIN_QR_CODE -> ActivationQrCodeFragment()
      LOGIN_ACTIVATION_CODE -> ActivationCodeFragment()

      else -> {
        throw IllegalArgumentException("Unknown option: $selectedOption")
      }
    }


    val fragmentManager = childFragmentManager
    val optionTag = selectedOption.toString()
    // The option's name is the tag, so choosing the same option again while its fragment exists
    // adds nothing. A different option adds a second fragment to the same container without
    // removing the first.
    if (fragmentManager.findFragmentByTag(optionTag) == null) {
      fragmentManager.beginTransaction().apply {
        add(R.id.container_right, fragment, optionTag)
        commit()
      }
    }
  }

companion object {

  sealed class LoginOptionEvent {

    /**
     * Parcelable so it can travel inside the result bundle.
     */
    @Parcelize
    data class Success(
      val userName: String,
      val token: String
    ) : LoginOptionEvent(), Parcelable
  }
  }


  // Passes an activation success on to the activity as a login success; other results are dropped.
  private val activationResultListener = FragmentResultListener { _, result ->
    val resultEvent = result.get("BUNDLE_KEY_ACTIVATION_RESULT") as ActivationBaseFragment.Companion.ActivationResult
    if (resultEvent is ActivationBaseFragment.Companion.ActivationResult.ActivationSuccess) {
      // The result goes to this fragment's parent fragment manager under the login-success key,
      // where the host must listen.
      setFragmentResult("REQUEST_KEY_LOGIN_SUCCESS_RESULT", bundleOf("BUNDLE_KEY_LOGIN_RESULT" to LoginOptionEvent.Success(resultEvent.userName, resultEvent.token)))
    }
  }

  override fun onAttach(context: Context) {
    super.onAttach(context)

    // Get arguments
    arguments?.run {
      // A missing key reads false, so fullscreen stays off unless the caller passes true.
      fullscreenMode = getBoolean("IS_FULLSCREEN_MODE")
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Listeners

    val fragmentManager = childFragmentManager

    // This listener is registered on the child manager, so it receives results from the fragments
    // that onOptionSelected adds.
    fragmentManager.setFragmentResultListener(
      "REQUEST_KEY_ACTIVATION_RESULT",
      this,
      activationResultListener
    )
  }

  // Tracking
  override fun onResume() {
    super.onResume()
    trackingManager.trackPageEvent(PageEvent.PageViewEvent("/account/login"))
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    if (fullscreenMode) {
      view.setPaddingRelative(view.context.dpToPx(96), view.context.dpToPx(128), 0, 0)

      // Request focus when fullscreen
      requestFocus()

    } else {
      // Outside fullscreen the activation code screen opens without any user selection.
      onOptionSelected(getUserOptions()[0])
    }
  }


}
