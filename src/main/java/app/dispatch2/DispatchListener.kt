/*
 * Lets one object act as a callback for many unrelated interfaces from media playback, navigation,
 * Firebase, data transport, Airship and UI libraries. Each callback casts the stored target to the
 * type it expects and forwards the call, usually to a static or member function of that type.
 * Where one callback serves more than one target type, the integer kind decides which cast and
 * action apply. The only state is the two constructor values, so each instance's behaviour is
 * fixed when it is built.
 */
package app.dispatch2

import a.a.a.a.a.c.u
import a.a.a.a.b.j.c_2

import android.graphics.Canvas
import android.os.Bundle
import android.view.Display
import android.view.MenuItem
import android.view.View

import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.core.util.Predicate
import androidx.core.view.accessibility.AccessibilityViewCommand
import androidx.core.view.inputmethod.InputConnectionCompat
import androidx.core.view.inputmethod.InputContentInfoCompat
import androidx.media3.common.MediaMetadata
import androidx.media3.common.Player
import androidx.media3.common.TrackGroup
import androidx.media3.common.util.Consumer
import androidx.media3.common.util.ListenerSet
import androidx.media3.common.util.Log
import androidx.media3.common.util.Util
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import androidx.media3.exoplayer.trackselection.TrackSelectionUtil
import androidx.media3.exoplayer.video.VideoFrameReleaseHelper
import androidx.media3.extractor.BinarySearchSeeker
import androidx.media3.extractor.FlacStreamMetadata
import androidx.media3.extractor.text.CuesWithTiming
import androidx.media3.extractor.text.SubtitleExtractor
import androidx.navigation.ActivityNavigator
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import androidx.navigation.NavGraph
import androidx.navigation.NavOptions
import androidx.navigation.ui.NavigationUI

import com.google.android.datatransport.Transformer
import com.google.android.datatransport.runtime.TransportContext
import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkInitializer
import com.google.android.datatransport.runtime.scheduling.persistence.ClientHealthMetricsStore
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard
import com.google.android.gms.tasks.SuccessContinuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.android.material.bottomsheet.BottomSheetDragHandleView
import com.google.android.material.canvas.CanvasCompat
import com.google.android.material.navigation.NavigationBarView
import com.google.android.material.navigation.NavigationView
import com.google.common.collect.ImmutableList
import com.google.firebase.appcheck.interop.InteropAppCheckTokenProvider
import com.google.firebase.auth.internal.InternalAuthProvider
import com.google.firebase.crashlytics.internal.CrashlyticsNativeComponent
import com.google.firebase.crashlytics.internal.CrashlyticsNativeComponentDeferredProxy
import com.google.firebase.crashlytics.internal.CrashlyticsRemoteConfigListener
import com.google.firebase.crashlytics.internal.Logger
import com.google.firebase.database.android.AndroidAppCheckTokenProvider
import com.google.firebase.database.android.AndroidAuthTokenProvider
import com.google.firebase.inject.Deferred
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.internal.ConfigFetchHandler
import com.google.firebase.remoteconfig.interop.FirebaseRemoteConfigInterop
import com.google.firebase.sessions.SessionEvent
import com.google.firebase.sessions.SessionEvents
import com.onetrust.otpublishers.headless.Public.uiutils.OTVendorUtils
import com.urbanairship.Provider
import com.urbanairship.UAirship
import com.urbanairship.channel.Channel
import com.urbanairship.config.UrlBuilder
import com.urbanairship.http.ResponseParser
import com.urbanairship.job.AirshipWorker
import com.urbanairship.json.JsonException
import com.urbanairship.json.JsonList
import com.urbanairship.json.JsonMap
import com.urbanairship.json.JsonValue
import com.urbanairship.messagecenter.MessageItemView
import com.urbanairship.util.UAHttpStatusUtil

import fi.welnevik.R

import java.util.LinkedHashMap
import java.util.Objects

import kotlin.reflect.KClass
import kotlin.text.Charsets

import strings.StringHelpers

/**
 * target must be an instance of the type that the invoked callback casts to, or the cast throws
 * ClassCastException; kind is read only by accept, c, e, execute and j, and any kind they do not
 * list falls into their else branch.
 */
class DispatchListener(
    val target: Any,
    val kind: Int
) :
    OTVendorUtils.ItemListener,
    InputConnectionCompat.OnCommitContentListener,
    ListenerSet.Event,
    DefaultTrackSelector.TrackInfo.Factory,
    TrackSelectionUtil.AdaptiveTrackSelectionFactory,
    VideoFrameReleaseHelper.DisplayHelper.Listener,
    BinarySearchSeeker.SeekTimestampConverter,
    Consumer,
    NavigationBarView.OnItemSelectedListener,
    SynchronizationGuard.CriticalSection,
    AccessibilityViewCommand,
    CanvasCompat.CanvasOperation,
    Deferred.DeferredHandler,
    SuccessContinuation,
    Transformer,
    Provider,
    ResponseParser,
    Predicate,
    CallbackToFutureAdapter.Resolver {

    /**
     * Turns a time in microseconds into a position: timeUs times the target's e, divided by
     * 1,000,000, then clamped to 0..j-1. For example, with e = 44,100 and timeUs = 2,000,000 the
     * raw value is 88,200, and it is cut to j-1 when j is 88,200 or less. A negative time gives 0.
     */
    override fun a(timeUs: Long): Long {
        val flacStreamMetadata = target as FlacStreamMetadata
        val position = (timeUs * flacStreamMetadata.e) / 1_000_000L
        return Util.constrainValue(position, 0, flacStreamMetadata.j - 1)
    }

    /**
     * With kind 8 each cue batch goes to SubtitleExtractor.b together with the extractor. Any
     * other kind passes it to the ImmutableList.Builder's g.
     */
    override fun accept(cues: Any?) {
        when (kind) {
            8 -> SubtitleExtractor.b(target as SubtitleExtractor, cues as CuesWithTiming?)
            else -> (target as ImmutableList.Builder).g(cues as CuesWithTiming?)
        }
    }

    /**
     * Encodes the session event to a String with SessionEvents.b.b, then returns that text as
     * UTF-8 bytes for the transport.
     */
    override fun apply(input: Any?): ByteArray {
        val event = input as SessionEvent?
        val encoded = SessionEvents.b.b(event)
        return encoded.toByteArray(Charsets.UTF_8)
    }

    /**
     * The object returned here serves as the Resolver's tag, and it comes from AirshipWorker.h,
     * which also receives the completer.
     */
    override fun attachCompleter(completer: CallbackToFutureAdapter.Completer?): Any? {
        return AirshipWorker.h(target as AirshipWorker, completer)
    }

    /**
     * Runs as a canvas operation, passing the canvas to NavigationView.h with the target view.
     */
    override fun b(canvas: Canvas?) {
        NavigationView.h(target as NavigationView, canvas)
    }

    /**
     * With kind 22, both of the config's pending tasks are started before combining, and the
     * continuation runs only once both have finished. Any other kind returns a task already
     * completed with the target fetch response, ignoring input.
     */
    override fun c(input: Any?): Task {
        return when (kind) {
            22 -> {
                val config = target as FirebaseRemoteConfig
                val firstTask = config.d.b()
                val secondTask = config.e.b()
                // whenAllComplete succeeds even if one of the two tasks fails, so the continuation
                // must inspect each task itself, which is why both are passed to a_2.
                val bothDone = Tasks.whenAllComplete(firstTask, secondTask)
                val continuation = com.google.firebase.remoteconfig.a_2(config, firstTask, secondTask, 0)
                // The continuation is scheduled through bothDone.k with config.c, and its task is
                // what this method returns.
                bothDone.k(config.c, continuation)
            }
            else -> {
                val response = target as ConfigFetchHandler.FetchResponse
                Tasks.forResult(response)
            }
        }
    }

    /**
     * Handles content committed through an input connection by passing the target view and all
     * three arguments to InputConnectionCompat.a, which decides the Boolean result.
     */
    override fun d(
        inputContentInfo: InputContentInfoCompat?,
        flags: Int,
        opts: Bundle?
    ): Boolean {
        val view = target as View
        return InputConnectionCompat.a(view, inputContentInfo, flags, opts)
    }

    /**
     * With kind 15 the result comes from the drag handle's c. Otherwise the message item's h
     * listener, if set, gets a click with the item view as source. The item path returns true
     * whether or not a listener exists.
     */
    override fun e(v: View?): Boolean {
        when (kind) {
            15 -> return (target as BottomSheetDragHandleView).c()
            else -> {
                val listener = (target as MessageItemView).h ?: return true
                listener.onClick(target)
                return true
            }
        }
    }

    /**
     * Runs as a synchronization critical section, and its return value becomes the section's
     * result. Kinds 12 and the else branch do their work for side effects only and return null.
     */
    override fun execute(): Any? {
        return when (kind) {
            11 -> (target as EventStore).h()
            12 -> {
                (target as Uploader).i.a()
                null
            }
            13 -> (target as ClientHealthMetricsStore).c()
            else -> {
                // Each transport context returned by b.K() is handed to c.a with the value 1, one
                // call per context. An empty collection makes no calls.
                val transportRuntime = target as WorkInitializer
                for (transportContext in transportRuntime.b.K() as Iterable<TransportContext>) {
                    transportRuntime.c.a(transportContext, 1)
                }
                null
            }
        }
    }

    /**
     * Builds navigation options, navigates to the menu item's id and reports whether the
     * destination reached matches that item. The !! operators throw if the controller has no
     * current destination or that destination has no parent.
     */
    override fun f(item: MenuItem): Boolean {
        val navController = target as NavController
        val builder = NavOptions.Builder()
        builder.a = true
        builder.b = true
        val destination = navController.g()!!
        val parent = destination.b_3!!
        // The item id is looked up from the current destination's parent with m(itemId, true). An
        // ActivityNavigator destination gets anim resources, and every other destination gets
        // animator resources.
        if (parent.m(item.itemId, true) is ActivityNavigator.Destination) {
            builder.g = R.anim.nav_default_enter_anim
            builder.h = R.anim.nav_default_exit_anim
            builder.i = R.anim.nav_default_pop_enter_anim
            builder.j = R.anim.nav_default_pop_exit_anim
        } else {
            builder.g = R.animator.nav_default_enter_anim
            builder.h = R.animator.nav_default_exit_anim
            builder.i = R.animator.nav_default_pop_enter_anim
            builder.j = R.animator.nav_default_pop_exit_anim
        }
        // Items outside the secondary menu category (0x30000) also set the pop-up options
        if ((item.order and 0x30000) == 0) {
            builder.c = NavGraph.Companion.a(navController.h()).h
            builder.d = null
            builder.e = false
            builder.f = true
        }
        val options = builder.a()
        var handled = false
        // handled becomes true only if navigation did not throw and NavigationUI.a accepts the new
        // current destination for this item id.
        try {
            navController.k(item.itemId, null, options)
            val current = navController.g()
            handled = current != null && NavigationUI.a(current, item.itemId)
        } catch (e: IllegalArgumentException) {
            NavDestination.Companion.b(navController.a, item.itemId)
            Objects.toString(navController.g())
        }
        return handled
    }

    /**
     * Called with the display whose refresh rate should time frame releases. The display may be
     * null, and that case stores a sentinel instead.
     */
    override fun g(display: Display?) {
        val helper = target as VideoFrameReleaseHelper
        if (display != null) {
            // Stores one refresh period in nanoseconds. At 60 Hz, 1E9 / 60 truncates to
            // 16,666,666.
            helper.k = (1E9 / display.refreshRate).toLong()
            // Stores 80% of the period using integer maths. At 60 Hz, 16,666,666 * 80 / 100 =
            // 13,333,332.
            helper.l = helper.k * 80L / 100L
        } else {
            Log.g("Unable to query display refresh rate")
            // Both fields get the same sentinel value, so later reads can tell that no refresh
            // rate is known.
            helper.k = -9223372036854775807L
            helper.l = -9223372036854775807L
        }
    }

    /**
     * Supplies the UAirship instance's d field as this Provider's value.
     */
    override fun get(): Any? {
        return (target as UAirship).d
    }

    /**
     * Builds the track list for one renderer index by forwarding to DefaultTrackSelector.k with
     * the target parameters and the support array.
     */
    override fun i(index: Int, group: TrackGroup?, support: IntArray?): List<*> {
        return DefaultTrackSelector.k(
            index,
            group,
            target as DefaultTrackSelector.Parameters,
            support
        )
    }

    /**
     * Used as a ListenerSet event, so it runs once per registered listener. Each listener must be
     * a Player.Listener and receives the target metadata.
     */
    override fun invoke(listener: Any?) {
        val metadata = target as MediaMetadata
        (listener as Player.Listener).onMediaMetadataChanged(metadata)
    }

    /**
     * Runs once the deferred dependency becomes available. kind 18 stores the native component in
     * the proxy, kinds 20 and else store a token provider in the target's b, and 19 registers the
     * target listener.
     */
    override fun j(p: com.google.firebase.inject.Provider) {
        val logger = Logger.b
        when (kind) {
            18 -> {
                val proxy = target as CrashlyticsNativeComponentDeferredProxy
                logger.a(3)
                val native = p.get() as CrashlyticsNativeComponent?
                proxy.b.set(native)
            }
            19 -> {
                // This cast does not allow null, so a provider that yields null makes kind 19
                // throw. The other kinds accept null and store it.
                val eventListener = p.get() as FirebaseRemoteConfigInterop
                eventListener.a(target as CrashlyticsRemoteConfigListener)
                logger.a(3)
            }
            20 -> {
                val provider = p.get() as InteropAppCheckTokenProvider?
                (target as AndroidAppCheckTokenProvider).b.set(provider)
            }
            else -> {
                val provider = p.get() as InternalAuthProvider?
                (target as AndroidAuthTokenProvider).b.set(provider)
            }
        }
    }

    /**
     * Parses a channel response. The result is null when UAHttpStatusUtil.a rejects the status
     * code, and JsonException is thrown when the body has no channel_id.
     */
    override fun m(
        statusCode: Int,
        responseBody: String?,
        headers: LinkedHashMap<*, *>
    ): Channel? {
        val builder = target as UrlBuilder
        val channel: Channel?
        if (UAHttpStatusUtil.a(statusCode)) {
            val json = JsonValue.m(responseBody).p()
            val value = json.c("channel_id")
                ?: throw JsonException("Missing required field: 'channel_id'")
            // Reads 'channel_id' as the requested field type (String)
            val type: KClass<*> = String::class
            val channelId = when (type) {
                String::class -> value.i()
                Boolean::class -> value.b(false) as String
                Long::class -> value.f(0L) as String
                Double::class -> value.c() as String
                Int::class -> value.d(0) as String
                JsonList::class -> value.k() as String
                JsonMap::class -> value.l() as String
                JsonValue::class -> value as String
                else -> throw JsonException(
                    StringHelpers.withClassName(
                        String::class.java,
                        StringBuilder("Invalid type '"),
                        "' for field 'channel_id'"
                    )
                )
            }
            // The id is appended to the builder's a only if a is non-null. The channel is created
            // either way, with its location taken from builder.c().
            builder.a?.appendPath(channelId)
            val location = "${builder.c()}"
            channel = Channel(channelId, location)
        } else {
            channel = null
        }
        return channel
    }

    /**
     * Forwards the vendor toggle only when vendorMode equals u.c of the view model's i. Any other
     * mode is ignored, and no state changes.
     */
    override fun onItemClick(
        vendorMode: String,
        selected: Boolean
    ) {
        val viewModel = target as c_2
        if (u.c(viewModel.i) == vendorMode) {
            viewModel.j.n(selected)
        }
    }

}
