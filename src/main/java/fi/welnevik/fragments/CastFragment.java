/*
 * Ties one CastView to one CastMediaController for the life of the fragment's view. onCreateView
 * makes the view; onViewCreated makes the controller with this fragment as its listener, routes
 * the view's user events to it and may start casting; onDestroyView undoes all of it. Controller
 * callbacks and every Rx result end up writing to the view, with the Rx results observed on the
 * main thread. All Rx subscriptions go into one CompositeSubscription that onDestroyView clears.
 */
package fi.welnevik.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.gms.cast.MediaStatus;

import org.parceler.Parcels;

import common.ErrorReporter;
import fi.welnevik.cast.AssetIdMessage;
import fi.welnevik.cast.CastMediaController;
import fi.welnevik.cast.CastMessage;
import fi.welnevik.cast.CastMessagesKt;
import fi.welnevik.cast.CastView;
import fi.welnevik.cast.UserEvent;
import fi.welnevik.domain.Subtitle;
import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * The cast screen: a {@link CastView} driven by a {@link CastMediaController}. The controller's
 * status, errors and receiver messages go to the view; the viewer's actions on the view go to the
 * receiver through the controller.
 */
public class CastFragment extends Fragment implements CastMediaController.RemoteMediaListener {

    private static final String TAG = "CastFragment";
    private static final String START_OPTIONS = "cast_start_options";

    private CastMediaController controller;
    private CastView castView;
    /**
     * Cleared, not unsubscribed, in onDestroyView so that a recreated view can add to it again; an
     * unsubscribed CompositeSubscription would cancel each later addition at once.
     */
    private final CompositeSubscription subscriptions = new CompositeSubscription();

    public static CastFragment newInstance(@Nullable CastMediaController.CastStartOptions options) {
        CastFragment fragment = new CastFragment();
        Bundle args = new Bundle();
        // The options may be null; onViewCreated then starts nothing.
        args.putParcelable(START_OPTIONS, Parcels.wrap(options));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        castView = new CastView(inflater.getContext());
        return castView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Created only once castView exists, since the controller's callbacks write to it.
        controller = new CastMediaController(requireContext(), this);
        subscriptions.add(castView.getUserInteractions()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onUserEvent, ErrorReporter::report));
        CastMediaController.CastStartOptions options =
                Parcels.unwrap(requireArguments().getParcelable(START_OPTIONS));
        // Casting starts only on a fresh creation; after a restore such as a rotation the saved
        // state is non-null and startCasting is not called again.
        if (options != null && savedInstanceState == null) {
            castView.showContentSwitchLoading();
            controller.startCasting(options);
        }
    }

    private void onUserEvent(UserEvent event) {
        // event.value's type depends on the event: a Long for SEEK, a Long asset id for
        // QUICK_SWITCH, a Subtitle or null for CAPTIONS, a String for AUDIO_LANGUAGE; a value of
        // the wrong type throws ClassCastException. Any event not listed does nothing.
        switch (event.event) {
            case TOGGLE_PLAYPAUSE:
                controller.togglePlayPauseCommandToRemoteMediaClient();
                break;
            case SEEK:
                controller.seekToRemoteMediaClient((Long) event.value, false);
                break;
            case CAPTIONS:
                Subtitle subtitle = (Subtitle) event.value;
                // A null subtitle sends null for both locale and type.
                controller.captionsToRemoteMediaClient(subtitle != null ? subtitle.locale : null,
                        subtitle != null ? subtitle.type : null);
                break;
            case AUDIO_LANGUAGE:
                controller.audioLanguageToRemoteMediaClient((String) event.value);
                break;
            case QUICK_SWITCH:
                CastMediaController.CastStartOptions options =
                        new CastMediaController.CastStartOptions((Long) event.value);
                options.setForceStart(true);
                controller.startCasting(options);
                break;
            case NEXT_EPISODE_START:
                controller.nextEpisodeToRemoteMediaClient(CastMediaController.NextEpisode.START);
                break;
            case NEXT_EPISODE_SKIP:
                controller.nextEpisodeToRemoteMediaClient(CastMediaController.NextEpisode.SKIP);
                break;
            case NEXT_EPISODE_CANCEL:
                controller.nextEpisodeToRemoteMediaClient(CastMediaController.NextEpisode.CANCEL);
                break;
            case FINISH:
                requireActivity().finish();
                break;
        }
    }

    @Override
    public void onStatusChanged(MediaStatus status) {
        castView.updateReceiverPlayerStatus(status);
    }

    @Override
    public void onCastError(Throwable e) {
        Log.e(TAG, "Cast error", e);
        // Also the error handler for the video lookup in onMessageReceived.
        castView.showDebugErrorToast(e);
    }

    /** A new asset on the receiver loads its video into the view; other messages update the view. */
    @Override
    public void onMessageReceived(CastMessage castMessage) {
        if (castMessage instanceof AssetIdMessage) {
            long assetId = ((AssetIdMessage) castMessage).getValue();
            // The lookup's subscription joins the shared set, so a reply arriving after
            // onDestroyView is dropped rather than reaching a torn-down view.
            subscriptions.add(controller.getVideo(assetId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(video -> {
                        // newVideoLoaded runs before updateVideoInfo, so the view learns of the
                        // new asset before its details and the cast device name are written into
                        // it.
                        castView.newVideoLoaded();
                        castView.updateVideoInfo(video, controller.getCastDeviceName());
                    }, this::onCastError));
        } else {
            CastMessagesKt.handleCastMessage(castMessage, castView);
        }
    }

    /** Back on a cast started from a partner's link returns to the partner's page. */
    public void returnToPartner(String partner, String url) {
        Log.d(TAG, "Return to " + partner);
        // The activity is finished before the partner page is started; the partner argument is
        // only logged.
        requireActivity().finish();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            // Thrown when no installed app can view the URL; it is reported instead of crashing.
            ErrorReporter.report(e);
        }
    }

    @Override
    public void onDestroyView() {
        // Subscriptions are cleared first so no user event or video reply reaches the view after
        // tearDownView; the media session is paused last.
        subscriptions.clear();
        castView.tearDownView();
        controller.pauseMediaSession();
        super.onDestroyView();
    }
}
