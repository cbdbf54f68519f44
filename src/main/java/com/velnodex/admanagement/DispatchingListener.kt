/*
 * Routes callbacks from several listener interfaces to one stored target object, casting target to
 * the type that the callback and the integer kind select. Analytic poll results always treat the
 * target as a SessionLive and merge any new ad breaks into it while holding its lock. Refresh,
 * focus-search and fragment-result callbacks branch on kind to reach a fragment, an activity or a
 * view model, and cast state changes go straight to a SessionManager. Each branch casts without
 * checking, so a kind paired with a target of another type fails with ClassCastException when the
 * callback runs.
 */
package com.velnodex.admanagement

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentResultListener
import androidx.fragment.app.setFragmentResult
import androidx.leanback.widget.BrowseFrameLayout
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.gms.cast.framework.CastStateListener
import com.velnodex.admanagement.internal.PayloadConsumer
import com.velnodex.admanagement.util.YoLog
import se.tv4.cc3.session.SessionManager
import se.tv4.tv4play.ui.mobile.clips.ClipsFragment
import se.tv4.tv4play.ui.mobile.player.cliplayer.list.ClipListFragment
import se.tv4.tv4play.ui.tv.categories.CategoryGridFragment
import se.tv4.tv4play.ui.tv.example.ExampleContentFragment
import se.tv4.tv4play.ui.tv.login.HubLoginActivity
import se.tv4.tv4play.ui.tv.login.fragments.activation.ActivationBaseFragment
import se.tv4.tv4play.ui.tv.login.fragments.landing.LoginLandingFragment.Companion.LoginLandingFragmentAction
import se.tv4.tv4play.ui.tv.login.fragments.options.LoginOptionsFragment
import se.tv4.tv4play.ui.tv.login.fragments.options.LoginOptionsFragment.Companion.LoginOptionEvent
import se.tv4.tv4play.ui.tv.myaccount.MyAccountLBFragment
import se.tv4.tv4play.ui.tv.myaccount.faq.FaqFragment
import se.tv4.tv4play.ui.tv.myaccount.terms.TermsFragment
import se.tv4.tv4play.ui.tv.navigation.FocusSearchDirection
import se.tv4.tv4play.ui.tv.navigation.TvHubViewModel
import se.tv4.tv4play.ui.tv.options.BaseOptionFragment
import se.tv4.tv4play.ui.tv.options.BaseOptionFragment.Companion.BaseOptionEvent
import timber.log.Timber

/**
 * target receives every callback, and kind picks the branch inside onRefresh, onFocusSearch and
 * onFragmentResult; a kind with no branch of its own falls to that method's else case, so the same
 * kind value can imply a different target type in each method.
 */
class DispatchingListener(val target: Any, val kind: Int) : PayloadConsumer, CastStateListener, SwipeRefreshLayout.OnRefreshListener, BrowseFrameLayout.OnFocusSearchListener, FragmentResultListener {

    /**
     * A 400 response marks the session as timed out and notifies observers; any other code stores
     * tolerance and, when data is non-empty, parses it and merges a changed payload into the
     * session's break and advert lists.
     */
    override fun onAnalyticPollResult(responseCode: Int, data: ByteArray, tolerance: Int) {
        val session = target as SessionLive
        if (responseCode == 400) {
            YoLog.logChunked("Velnodex Session has expired")
            // The result is set before observers are called, so any observer that reads
            // sessionResult during the callback sees SESSION_TIMEOUT.
            session.sessionResult = Session.SessionResult.SESSION_TIMEOUT
            for (observer in session.reportsManager.observers) {
                observer.onContentStart()
            }
        } else {
            // Stored for every non-400 response, even when data is empty or does not parse into a
            // payload.
            session.seekTolerance = tolerance
            if (data.isNotEmpty()) {
                // Holding the session's monitor keeps parsing, the analyticPayload swap and the
                // list updates together as one step against other code that synchronizes on the
                // same session object.
                synchronized(session) {
                    val payload = AnalyticParser.parse(data, session)
                    // A null from the parser leaves the session unchanged apart from
                    // seekTolerance.
                    if (payload == null) {
                        YoLog.logIfLevel(4, "Analytic Poll complete, no data")
                    } else {
                        YoLog.logIfLevel(4, "Analytic Poll complete, data received")
                        YoLog.logIfLevel(64, payload.summarize(false))
                        when {
                            // Compared with equals, so a payload equal to the last stored one is
                            // skipped and its breaks are not added a second time.
                            payload == session.analyticPayload -> {
                                YoLog.logIfLevel(64, "Content unchanged, analytic update not delivered")
                            }

                            else -> {
                                // Stored before the empty check, so even a payload without breaks
                                // becomes the baseline for the next comparison.
                                session.analyticPayload = payload

                                if (payload.linearAdBreaks.isEmpty() && payload.nonLinearAdBreaks.isEmpty() && payload.displayAdBreaks.isEmpty()) {
                                    YoLog.logIfLevel(64, "No ad breaks in payload, discarding")
                                } else {
                                    YoLog.logDebug("sdk analytics ${payload.linearAdBreaks.size} ${payload.nonLinearAdBreaks.size} ${payload.displayAdBreaks.size}")
                                    var newContent = 0
                                    // Example: with two linear breaks, one without adverts, the
                                    // other break is added to adBreaks, and the empty break's
                                    // breakStart and breakEnd reports are queued at the current
                                    // playhead.
                                    for (adBreak in payload.linearAdBreaks) {
                                        if (adBreak.adverts.isEmpty()) {
                                            // A break without adverts has its start and end reported straight away
                                            val params = ReportsManager.ReportingParams(session.playhead)
                                            session.reportsManager.queueReport(adBreak.removeTrackingReport("breakStart"), params)
                                            session.reportsManager.queueReport(adBreak.removeTrackingReport("breakEnd"), params)
                                        } else {
                                            session.adBreaks.add(adBreak)
                                            newContent = 1
                                        }
                                    }
                                    for (nonLinearAdBreak in payload.nonLinearAdBreaks) {
                                        session.pendingBreaks.add(nonLinearAdBreak)
                                        newContent = 1
                                    }
                                    for (dispAdBreak in payload.displayAdBreaks) {
                                        session.pendingAdverts.add(dispAdBreak)
                                        newContent = 1
                                    }
                                    // newContent becomes 1 once any of the three loops adds a
                                    // break or advert and stays 0 when the payload held only
                                    // advert-less linear breaks; observers are notified only in
                                    // the first case.
                                    if (newContent != 0) {
                                        for (observer in session.reportsManager.observers) {
                                            observer.onPause()
                                        }
                                    }

                                    // Timed metadata held back until a payload arrived is processed now
                                    if (session.pendingMetadata != null) {
                                        YoLog.logIfLevel(16, "Process pending metadata: ${session.pendingMetadata}")
                                        // Cleared after processing so the same metadata is not
                                        // handled again when the next payload arrives.
                                        session.onTimedMetadata(session.pendingMetadata)
                                        session.pendingMetadata = null
                                    }

                                    // Runs for every payload with at least one break, after the
                                    // lists and any pending metadata have been updated.
                                    session.fireHistoricalBeacons()
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * kind 2 refreshes the selected page of a ClipsFragment; every other kind reloads the panel
     * source of a ClipListFragment.
     */
    override fun onRefresh() {
        when (kind) {
            2 -> {
                val target = target as ClipsFragment
                target.clipsPageViewModel.refreshSelectedPage()
            }
            else -> {
                val target = target as ClipListFragment
                target.clipListViewModel.loadPanelSource()
            }
        }
    }

    /**
     * kind is ignored here; the target must be a SessionManager.
     */
    override fun onCastStateChanged(newState: Int) {
        (target as SessionManager).handleCastStateChanged(newState)
    }

    /**
     * Only posts events or fragment results and always returns focused unchanged, so the search
     * result is the view that already has focus.
     */
    override fun onFocusSearch(focused: View, direction: Int): View {
        when (kind) {
            4 -> {
                target as CategoryGridFragment
                // A fragment with no tag is reported under a fixed placeholder string instead of
                // null.
                target.tvHubViewModel.postFocusSearch(TvHubViewModel.FocusSearchEvent(target.tag ?: "NO TAG PROVIDED", FocusSearchDirection.fromFocusSearchCode(direction)))
            }
            5 -> {
                target as ExampleContentFragment
                Timber.d("Focus searching: %s", direction);
                target.viewModel.postFocusSearch(TvHubViewModel.FocusSearchEvent(target.tag ?: "NO TAG PROVIDED", FocusSearchDirection.fromFocusSearchCode(direction)))
            }
            9 -> {
                target as FaqFragment
                Timber.d("FaqFragment - focus search: %s", FocusSearchDirection.fromFocusSearchCode(direction));
                // Only UP and LEFT send an exit event carrying that direction as a fragment
                // result; other directions do nothing here.
                when (val eventDirection = FocusSearchDirection.fromFocusSearchCode(direction)) {
                    FocusSearchDirection.UP, FocusSearchDirection.LEFT -> {
                        val event = FaqFragment.Companion.FaqFragmentEvent.ExitFaqFragmentEvent(eventDirection);
                        target.setFragmentResult("REQUEST_KEY_FAQ_FRAGMENT", bundleOf("BUNDLE_KEY_FAQ_FRAGMENT" to event))
                    }

                    else -> {}
                }
            }
            10 -> {
                target as TermsFragment
                Timber.d("TermsFragment - focus search: %s", FocusSearchDirection.fromFocusSearchCode(direction));
                // Same as the FAQ branch, using the terms request key and bundle key.
                when (val eventDirection = FocusSearchDirection.fromFocusSearchCode(direction)) {
                    FocusSearchDirection.UP, FocusSearchDirection.LEFT -> {
                        val event = TermsFragment.Companion.TermsFragmentEvent.ExitTermsFragmentEvent(eventDirection);
                        target.setFragmentResult("REQUEST_KEY_TERMS_FRAGMENT", bundleOf("BUNDLE_KEY_TERMS_FRAGMENT" to event))
                    }

                    else -> {}
                }
            }
            else -> {
                // Every other kind assumes a BaseOptionFragment; UP and LEFT become NavigateUp and
                // NavigateLeft under one request key, whose bundle key the default branch of
                // onFragmentResult reads back.
                target as BaseOptionFragment
                Timber.d("BaseOptionFragment - focus search: %s", FocusSearchDirection.fromFocusSearchCode(direction));
                when (FocusSearchDirection.fromFocusSearchCode(direction)) {
                    FocusSearchDirection.UP -> {
                        val event = BaseOptionEvent.NavigateUp;
                        target.setFragmentResult("REQUEST_KEY_BASE_OPTION_FRAGMENT_RESULT", bundleOf("BUNDLE_KEY_BASE_OPTION_FRAGMENT_RESULT" to event))
                    }

                    FocusSearchDirection.LEFT -> {
                        val event = BaseOptionEvent.NavigateLeft;
                        target.setFragmentResult("REQUEST_KEY_BASE_OPTION_FRAGMENT_RESULT", bundleOf("BUNDLE_KEY_BASE_OPTION_FRAGMENT_RESULT" to event))
                    }

                    else -> {}
                }
            }
        }
        return focused
    }

    /**
     * kind 6 drives login in HubLoginActivity, kind 7 forwards activation success from
     * LoginOptionsFragment, and every other kind turns a BaseOptionEvent into a focus search on
     * MyAccountLBFragment.
     */
    override fun onFragmentResult(requestKey: String, result: Bundle) {
        when (kind) {
            6 -> {
                target as HubLoginActivity
                when (requestKey) {
                    "REQUEST_KEY_LOGIN_LANDING_FRAGMENT" -> {
                        // result.get returns null for a missing key, and casting null to this
                        // non-null type throws, so the landing fragment must always put an action
                        // under this key.
                        val action = result.get("BUNDLE_KEY_LOGIN_LANDING_ACTION") as LoginLandingFragmentAction
                        when (action) {
                            LoginLandingFragmentAction.ACTION_LOGIN -> {
                                target.startLogin()
                            }

                            LoginLandingFragmentAction.ACTION_CONTINUE_WITHOUT_LOGIN -> target.finishLogin(false)
                        }
                    }

                    "REQUEST_KEY_LOGIN_SUCCESS_RESULT" -> {
                        val event = result.get("BUNDLE_KEY_LOGIN_RESULT") as LoginOptionEvent
                        // Events other than Success under this key are ignored, and login is left
                        // unfinished.
                        if (event is LoginOptionEvent.Success) {
                            Timber.d("Login was successful for user: ${event.userName}")
                            target.finishLogin(true)
                        }
                    }
                }
            }
            7 -> {
                target as LoginOptionsFragment
                when (requestKey) {
                    "REQUEST_KEY_ACTIVATION_RESULT" -> {
                        // An ActivationSuccess is sent on as a LoginOptionEvent.Success under
                        // REQUEST_KEY_LOGIN_SUCCESS_RESULT, the key the kind 6 branch handles, so
                        // a completed activation ends with finishLogin(true); other activation
                        // results are dropped.
                        when (val resultEvent = result.get("BUNDLE_KEY_ACTIVATION_RESULT") as ActivationBaseFragment.Companion.ActivationResult) {
                            is ActivationBaseFragment.Companion.ActivationResult.ActivationSuccess -> {
                                target.setFragmentResult("REQUEST_KEY_LOGIN_SUCCESS_RESULT", bundleOf("BUNDLE_KEY_LOGIN_RESULT" to LoginOptionEvent.Success(resultEvent.userName, resultEvent.token)))
                            }

                            else -> {}
                        }
                    }
                }
            }
            else -> {
                target as MyAccountLBFragment
                // This branch ignores requestKey and relies on the bundle key alone; unlike the
                // focus-search branches, a missing tag falls back to the class's simple name.
                when (result.get("BUNDLE_KEY_BASE_OPTION_FRAGMENT_RESULT") as BaseOptionEvent) {
                    BaseOptionEvent.NavigateLeft -> {
                        target.viewModel.postFocusSearch(TvHubViewModel.FocusSearchEvent(target.tag ?: MyAccountLBFragment::class.java.simpleName, FocusSearchDirection.LEFT))
                    }

                    BaseOptionEvent.NavigateUp -> {
                        target.viewModel.postFocusSearch(TvHubViewModel.FocusSearchEvent(target.tag ?: MyAccountLBFragment::class.java.simpleName, FocusSearchDirection.UP))
                    }
                }
            }
        }
    }
}
