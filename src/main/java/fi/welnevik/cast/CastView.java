/*
 * Drives the phone-side remote control screen for media playing on a Cast receiver: it inflates
 * the layout, turns receiver messages (progress, live seekable range, ad breaks, captions, audio
 * tracks, stream type, player state) into control visibility, seekbar and status-line text, and
 * turns taps, scrubs and drawer choices into UserEvent values. Outgoing events flow through
 * userEventSubject, merged with a lazily created click stream in getUserInteractions, so a caller
 * must subscribe there to receive seeks, caption changes and quick switches. Shared flags such as
 * adBreakStarted, skipSeek, contentSwitchStart and streamType gate almost every update, so the
 * order in which receiver messages arrive decides what is shown. tearDownView releases the timer,
 * seek-debounce and related-episode subscriptions.
 */
package fi.welnevik.cast;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.drawerlayout.widget.DrawerLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.common.images.WebImage;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import fi.welnevik.Application;
import fi.welnevik.R;
import fi.welnevik.SubtitleService;
import fi.welnevik.adapters.RelatedVideosAdapter;
import fi.welnevik.adapters.QuickSwitchAdapter;
import fi.welnevik.api.ApiWrapper;
import fi.welnevik.customviews.TrickPlayView;
import fi.welnevik.domain.Category;
import fi.welnevik.domain.ContentTags;
import fi.welnevik.domain.ImageList;
import fi.welnevik.domain.Subtitle;
import fi.welnevik.domain.Video;
import fi.welnevik.domain.VideoPaging;
import fi.welnevik.domain.ViewingHistoryAll;
import fi.welnevik.playback.LanguageDrawerView;
import fi.welnevik.playback.PlaybackEvent;
import fi.welnevik.playback.PlayerUtilKt;

import common.LocaleChecks;
import common.VideoUtils;
import common.DeviceUtils;

import config.AppConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;

import rx.Emitter;
import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;

/**
 * The view stores the last values seen for subtitles, audio tracks, position and duration so that
 * hideControls and the drawers can rebuild the screen whenever any one message changes.
 */
public class CastView extends FrameLayout implements ICastView {
    private final String TAG = "CastView";
    /**
     * Step size in seconds for the skip back and skip forward buttons, applied to seekbar
     * progress, which is itself counted in seconds.
     */
    private static final int SEEK_SECONDS = 15;
    /**
     * A live position within this many milliseconds of the seekable range end counts as being at
     * the live edge, which disables the live indicator and makes formatVisibleTime show zero.
     */
    public static final int SHOW_AS_LIVE_MILLIS = 15000;

    private View controllers;
    private View back;
    private ProgressBar loading;
    private SeekBar seekbar;
    private ImageView imageView;
    private ImageButton playPause, captionsButton;
    private View episodesButton;
    private ImageButton skipBackButton, skipForwardButton, skipNextButton;
    private TextView positionText, durationText;
    private View timeSeparator;
    private ImageView liveIndicator;
    private TextView title;
    private TextView subtitle;
    private TextView statusLine;
    private ViewGroup controls_container;
    private final TrickPlayView trickPlayView;

    private DrawerLayout drawerLayout;
    private View rightDrawerContentContainer;
    private ListView relatedEpisodesDrawerList;
    private LanguageDrawerView languageDrawerList;
    private TextView followingTitle;
    private ConstraintLayout drawerNextEpisode;
    private TextView followingSubtitle;
    private ImageView followingImage;

    /**
     * controlButtons receive the shared click listener; allControls is the set that is hidden
     * before one of vodControls, liveControls or channelControls is made visible again.
     */
    View[] controlButtons;
    View[] allControls;
    View[] vodControls;
    View[] liveControls;
    View[] channelControls;

    private QuickSwitchAdapter quickSwitchAdapter;
    private List<Subtitle> subtitles;
    private List<Subtitle> vodSubtitles;
    private List<String> audioLanguages;
    private String subtitleFormat;
    private int durationS;
    private int positionS;
    private String activeAudioLanguage;

    /**
     * Offset in seconds added to seekbar progress to build absolute seek targets;
     * updateLiveProgress sets it from the live seekable range and onProgressChanged resets it to
     * zero for VOD.
     */
    private double seekRangeStart;

    /**
     * timerSubscribe drives the next-episode countdown, seekSubscribe debounces skip-button seeks,
     * and relatedEpisodesSubscription loads the episode list; tearDownView unsubscribes each one
     * that is non-null.
     */
    private Subscription timerSubscribe, seekSubscribe, relatedEpisodesSubscription;
    private String connectedDeviceName = "";
    private boolean adBreakStarted = false;
    /**
     * True while the user drags the seekbar or a debounced skip seek is pending; while set,
     * incoming progress does not move the bar or the position text.
     */
    private boolean skipSeek = false;
    /**
     * creditsFired makes the next-episode drawer open only once per video, nextEpisodeFound gates
     * the skip-next button, and episodesFetched records that the related list has more than one
     * entry.
     */
    private boolean creditsFired, nextEpisodeFound,episodesFetched;
    private TextView headerView;
    /**
     * Skip-button targets in milliseconds; getUserInteractions debounces them so several quick
     * taps produce a single SEEK event.
     */
    protected PublishSubject<Long> seekEvents = PublishSubject.create();
    private PublishSubject<UserEvent> userEventSubject = PublishSubject.create();
    private Category category;
    /**
     * Cached click stream built by getInteractions and cleared when its subscriber cancels, so the
     * next call builds it again.
     */
    private Observable<UserEvent> userEvents;

    /**
     * Set when a quick switch starts and cleared on the next BUFFERING state; while set, further
     * quick-switch selections are ignored and PLAYING updates leave the controls unchanged.
     */
    boolean contentSwitchStart = false;
    private Video currentContent;
    /**
     * adIndex and adTotal are the one-based clip number and clip count of the current ad break,
     * reset to -1 when the break ends so onProgressChanged stops showing ad progress.
     */
    private int adIndex;
    private int adTotal;

    /**
     * Stays null until the first recognised stream type message arrives; until then getSubtitles
     * returns null and subtitle and language-button updates return early.
     */
    @Nullable
    private StreamType streamType;

    private enum StreamType {
        VOD, LIVE
    }

    public CastView(@NonNull Context context) {
        this(context, null);
    }

    public CastView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Looks up every child view, locks the drawer so it can only be opened from code, builds the
     * control groups, wires the back button and quick-switch selection, and starts with the
     * controls hidden and the spinner visible.
     */
    public CastView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        View impl = LayoutInflater.from(context).inflate(R.layout.view_cast, this, true);
        controllers = findViewById(R.id.controllers);
        back = impl.findViewById(R.id.titled_back);
        loading = impl.findViewById(R.id.progressbar);
        loading.setVisibility(View.VISIBLE);
        seekbar = impl.findViewById(R.id.seekbar);
        imageView = impl.findViewById(R.id.imageview);
        playPause = impl.findViewById(R.id.play_pause);
        captionsButton = impl.findViewById(R.id.captions);
        episodesButton = impl.findViewById(R.id.episodes_list);
        skipBackButton = impl.findViewById(R.id.skip_back);
        skipForwardButton = impl.findViewById(R.id.skip_forward);
        skipNextButton = findViewById(R.id.skip_next);
        positionText = impl.findViewById(R.id.counter_time);
        durationText = impl.findViewById(R.id.total_time);
        timeSeparator = impl.findViewById(R.id.time_separator);
        liveIndicator = impl.findViewById(R.id.live_indicator);
        title = impl.findViewById(R.id.program_title);
        subtitle = impl.findViewById(R.id.program_subtitle);
        statusLine = impl.findViewById(R.id.cast_status_line);
        controls_container = impl.findViewById(R.id.player_controls_container);
        trickPlayView = impl.findViewById(R.id.trick_play);

        drawerLayout = impl.findViewById(R.id.drawer_layout);
        // Locked closed means the user cannot swipe the drawer open; openDrawer still opens it
        // programmatically, and the transparent scrim leaves the controls underneath undimmed.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        drawerLayout.setScrimColor(Color.TRANSPARENT);

        // The navigation bar size can only be measured from an Activity, so the right drawer is
        // padded to stay clear of the bar only when the view is inflated with one.
        if (context instanceof Activity) {
            View rightDrawer  = impl.findViewById(R.id.cast_drawer_drawer);
            Activity act=(Activity)context;
            rightDrawer.setPadding(0, 0, DeviceUtils.getNavigationBarWidth(act),
                    DeviceUtils.getNavigationBarHeight(act));
        }

        // Closing the drawer while the next-episode panel is visible counts as declining autoplay,
        // so a cancel event is sent before the drawers close.
        impl.findViewById(R.id.close_drawer).setOnClickListener(v -> {
            if (drawerNextEpisode != null && drawerNextEpisode.getVisibility() == VISIBLE) {
                Log.d(TAG, "nextEpisode cancel");
                userEventSubject.onNext(new UserEvent(UserEvent.EventType.NEXT_EPISODE_CANCEL));
            }
            drawerLayout.closeDrawers();
        });

        rightDrawerContentContainer = impl.findViewById(R.id.right_drawer_content_container);

        relatedEpisodesDrawerList = impl.findViewById(R.id.cast_related_episodes_list);
        languageDrawerList = impl.findViewById(R.id.language_drawer);

        drawerNextEpisode = impl.findViewById(R.id.drawer_next_episode);
        followingTitle = impl.findViewById(R.id.following_title);
        followingSubtitle = impl.findViewById(R.id.following_subtitle);
        followingImage = impl.findViewById(R.id.following_image);

        controlButtons = new View[] {
                playPause,
                liveIndicator,
                captionsButton,
                episodesButton,
                skipBackButton,
                skipForwardButton,
                skipNextButton
        };

        allControls = new View[] {
                playPause,
                positionText,
                timeSeparator,
                durationText,
                seekbar,
                skipBackButton,
                skipForwardButton,
                liveIndicator
        };

        vodControls = new View[] {
                playPause,
                positionText,
                timeSeparator,
                durationText,
                seekbar,
                skipBackButton,
                skipForwardButton
        };

        // Live and channel groups leave out the time separator and the duration text, so only the
        // position text, showing time remaining, stays next to the seekbar.
        liveControls = new View[] {
                playPause,
                positionText,
                seekbar,
                skipBackButton,
                skipForwardButton,
                liveIndicator
        };

        channelControls = new View[] {
                playPause,
                positionText,
                seekbar,
                skipBackButton,
                skipForwardButton,
                liveIndicator
        };

        back.setOnClickListener(v -> userEventSubject.onNext(new UserEvent(UserEvent.EventType.FINISH)));

        // Selections from the quick-switch adapter are dropped while a switch is already in
        // progress and otherwise start switchVideo on the main thread.
        quickSwitchAdapter = new QuickSwitchAdapter();
        quickSwitchAdapter.itemSelections()
                .filter(item -> !contentSwitchStart)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(item -> switchVideo(item), Throwable::printStackTrace);

        // Nothing is known about the stream yet, so all controls stay hidden until a progress,
        // caption or player-state message shows them.
        hideControls(true);
    }

    /**
     * Each call subscribes the seek debounce again and returns the internal event subject merged
     * with the click stream from getInteractions; both the debounced seeks and the drawer choices
     * are delivered only through this returned stream.
     */
    @Override
    public Observable<UserEvent> getUserInteractions(){
        seekSubscribe = seekEvents
                .debounce(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aLong -> {
                    // Clearing skipSeek once the debounced seek fires lets receiver progress move
                    // the seekbar again; for example, three taps 200 ms apart produce one SEEK for
                    // the last target, 500 ms after the final tap.
                    skipSeek = false;
                    userEventSubject.onNext(new UserEvent(UserEvent.EventType.SEEK, aLong));
                }, throwable -> { });
        return Observable.merge(userEventSubject, getInteractions());
    }

    /**
     * Forgets track and subtitle lists from the previous video and hides every control so stale
     * caption choices are not offered before the receiver reports the new ones.
     */
    @Override
    public void newVideoLoaded() {
        audioLanguages = null;
        activeAudioLanguage = null;
        subtitles = null;
        vodSubtitles = null;
        captionsButton.setVisibility(GONE);
        hideControls(true);
    }

    /**
     * Leaves ad mode and restores the content position saved before the break, so the seekbar does
     * not keep showing ad clip progress.
     */
    @Override
    public void onAdBreakCompleted(AdBreakEndedMessage message) {
        Log.d(TAG, "ad break completed: " + message.getValue());
        adBreakStarted = false;
        adTotal = -1;
        adIndex = -1;
        statusLine.setText("");
        // positionS and durationS still hold the last content progress because onProgressChanged
        // only writes them outside ad breaks.
        setPositionAndDuration(positionS, durationS);
        hideControls(false);
    }

    /**
     * Enters ad mode for one clip: hides the spinner and controls and writes the clip counter to
     * the status line with zero remaining seconds until onProgressChanged supplies the real
     * countdown.
     */
    @Override
    public void onAdClipStarted(AdBreakClipStartedMessage message) {
        adBreakStarted = true;
        if (loading != null && loading.getVisibility() == View.VISIBLE) {
            loading.setVisibility(View.GONE);
        }
        Log.d(TAG, "hiding controls for duration of ad break");
        hideControls(true);

        // When the clip number equals the clip count this is the last ad, so the text uses the
        // next_video string instead of next_ad; for example clip 3 of 3 uses next_video.
        if (message.getIndex() == message.getTotal()) {
            statusLine.setText(getContext().getString(
                    R.string.next_video,
                    message.getIndex(),
                    message.getTotal(),
                    0 // end time
            ));
        } else {
            statusLine.setText(getContext().getString(
                    R.string.next_ad,
                    message.getIndex(),
                    message.getTotal(),
                    0 // end time
            ));
        }
        adIndex = message.getIndex();
        adTotal = message.getTotal();
        Log.d(TAG, "ad started: " + message.getIndex() + "/" + message.getTotal());
    }

    /**
     * During an ad break with a valid clip counter the message drives the countdown text only;
     * otherwise it is treated as VOD progress and stored for restoring after ads and for
     * trick-play previews.
     */
    @Override
    public void onProgressChanged(ProgressMessage message) {
        if (adBreakStarted && adIndex > 0 && adTotal > 0) {
            if (loading != null && loading.getVisibility() == View.VISIBLE) {
                loading.setVisibility(View.GONE);
            }
            // Show ad break progress
            long duration = Math.round(message.getDuration());
            // Both values are in seconds; a clip reported as 29.6 s long at position 10.2 s rounds
            // to 30 and 10, giving 20 seconds remaining in the status text.
            long position = Math.round(message.getPosition());
            if (adIndex == adTotal) {
                statusLine.setText(getContext().getString(
                        R.string.next_video,
                        adIndex,
                        adTotal,
                        (int) (duration - position)
                ));
            } else {
                statusLine.setText(getContext().getString(
                        R.string.next_ad,
                        adIndex,
                        adTotal,
                        (int) (duration - position)
                ));
            }
            Log.d(TAG, "ad progress for ad " + adIndex + "/" + adTotal + ", pos " + (duration - position));
        } else {
            seekRangeStart = 0; // VOD content is always zero based
            // Rounding to whole seconds matches seekbar units; a duration of 1799.6 becomes 1800
            // and sets the bar maximum to 1800.
            durationS = (int) Math.round(message.getDuration());
            positionS = (int) Math.round(message.getPosition());
            setPositionAndDuration(positionS, durationS);
        }
    }

    /**
     * Loads the artwork with a center crop and cross-fade; a null list leaves the current image in
     * place.
     */
    @Override
    public void setImage(ImageList images) {
        if (images != null) {
            Glide.with(getContext()).load(images).centerCrop().transition(DrawableTransitionOptions.withCrossFade()).into(imageView);
        }
    }

    /**
     * Variant used for receiver-supplied image URIs when no Video object is known yet.
     */
    public void setImage(Uri images) {
        if (images != null) {
            Glide.with(getContext()).load(images).centerCrop().transition(DrawableTransitionOptions.withCrossFade()).into(imageView);
        }
    }

    /**
     * Shows the loading state and disables seeking until the receiver reports BUFFERING, which
     * clears contentSwitchStart again.
     */
    @Override
    public void showContentSwitchLoading() {
        contentSwitchStart = true;
        enableControls(false);
        loading.setVisibility(View.VISIBLE);
        statusLine.setText(getContext().getString(R.string.ccl_loading));
    }

    /**
     * Only debug builds show anything; JSON errors get a short fixed text, other Exceptions show
     * class and message, and any other Throwable is also logged with its stack trace.
     */
    @Override
    public void showDebugErrorToast(Throwable e) {
        if (DeviceUtils.isDebugBuild()) {
            if (e instanceof JSONException) {
                Toast.makeText(getContext(), "JSONEXCEPTION", Toast.LENGTH_LONG).show();
            } else if (e instanceof Exception) {
                Toast.makeText(getContext(), "Exception " + e.getClass() + ": " + e.getMessage(),
                        Toast.LENGTH_LONG).show();
            } else {
                Log.d(TAG, Log.getStackTraceString(e));
                Toast.makeText(getContext(), "Exception else " + e.getClass() + ": " + e.getMessage(),
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void showOperatorExit(String videoTitle, String videoSubtitle) {
    }

    /**
     * Resets the trick-play preview and stops the countdown, seek debounce and related-episode
     * loading.
     */
    @Override
    public void tearDownView() {
        trickPlayView.reset();

        if (timerSubscribe != null) {
            timerSubscribe.unsubscribe();
        }

        if (seekSubscribe != null) {
            seekSubscribe.unsubscribe();
        }

        if (relatedEpisodesSubscription != null) {
            relatedEpisodesSubscription.unsubscribe();
        }
    }

    /**
     * Only the language of the active track is kept; it becomes the preselected audio entry in the
     * language drawer.
     */
    @Override
    public void updateActiveAudioTrack(ActiveAudioTrackMessage message) {
        if (message != null && message.getValue() != null) {
            activeAudioLanguage = message.getValue().getLanguage();
        }
    }

    /**
     * Used to recover the ad state from a full status snapshot: it enters ad mode only when ads
     * are playing with a valid one-based clip counter, and leaves it only when ads are no longer
     * playing.
     */
    @Override
    public void updateAdBreakStatus(PlayerStatusMessage status) {
        // When already in an ad break, a snapshot that still reports ads changes nothing, so the
        // counter set by onAdClipStarted remains.
        if (!adBreakStarted) {
            if (status.isPlayingAds()
                    && status.getAdBreakData() != null && status.getAdBreakData().getTotal() > 0
                    && status.getAdBreakData().getIndex() > 0) {
                // Ad break in progress
                adBreakStarted = true; // Make sure we know state
                adIndex = status.getAdBreakData().getIndex();
                adTotal = status.getAdBreakData().getTotal();
                if (adIndex == adTotal) {
                    statusLine.setText(getContext().getString(
                            R.string.next_video,
                            adIndex,
                            adTotal,
                            0 // end time
                    ));
                } else {
                    statusLine.setText(getContext().getString(
                            R.string.next_ad,
                            adIndex,
                            adTotal,
                            0 // end time
                    ));
                }
                hideControls(true);
            }
        } else if (!status.isPlayingAds()) {
            // Resetting the counters to -1 stops onProgressChanged from treating later progress as
            // ad progress.
            adBreakStarted = false;
            adTotal = -1;
            adIndex = -1;
            statusLine.setText("");
            // Controls come back only when content is known and a positive position and duration
            // were seen, so an ad before any content progress does not show an empty seekbar.
            if (currentContent != null && positionS > 0 && durationS > 0) {
                setPositionAndDuration(positionS, durationS);
                hideControls(false);
            }
        }
    }

    @Override
    public void updateAudioTracks(AvailableAudioTracksMessage message) {
        if (message != null && message.getValue() != null) {
            // The list is a lazy view that reads each track's language from the message list when
            // accessed.
            audioLanguages = Lists.transform(message.getValue(), AudioTrack::getLanguage);
            updateLanguagesButton();
        }
    }

    /**
     * Rebuilds the receiver subtitle list only when captionsChanged reports a difference, then
     * reapplies the preferred subtitle and refreshes the language button and controls.
     */
    @Override
    public void updateCaptions(AvailableCaptionsMessage message) {
        if (captionsChanged(message.getCaptions())) {
            if (message.getCaptions() != null && !message.getCaptions().isEmpty()) {
                subtitles = new ArrayList<>(message.getCaptions().size());
                for (AvailableCaptionsMessage.Caption c : message.getCaptions()) {
                    Subtitle subtitle = new Subtitle(c.getLocale(), c.getType(), c.getName());
                    subtitles.add(subtitle);
                }
            } else {
                // An empty list, not null, records that the receiver reported no captions; a later
                // null message then counts as a change, while a later empty one does not.
                subtitles = Collections.emptyList();
            }
            // setInitialSubtitle sends a CAPTIONS event chosen from the preferred locale, so every
            // real change in the caption list selects a subtitle again.
            setInitialSubtitle();
            updateLanguagesButton();
            hideControls(false);
        }
    }

    /**
     * Converts the live seekable window into a seekbar counted in seconds from the window start;
     * for example start 1000.0, current 1530.7 and end 1600.0 give max 600, progress 530 and
     * position 530000 ms.
     */
    @Override
    public void updateLiveProgress(LiveProgressMessage message) {
        seekRangeStart = message.getLiveSeekableRange().getStart();
        // The difference is cast to whole seconds before multiplying, so the position here is
        // always a whole number of seconds.
        long positionMs = (long) (message.getCurrentTime() - seekRangeStart) * 1000;
        long durationMs = (long) ((message.getLiveSeekableRange().getEnd() - seekRangeStart) * 1000);
        // The maximum is updated even while the user is scrubbing so the window keeps sliding, but
        // progress is left alone until skipSeek clears.
        seekbar.setMax((int) (durationMs / 1000));
        if (!skipSeek) {
            // With the example numbers 530000 is not above 600000 minus 15000, so the indicator
            // stays enabled; a position of 590000 would disable it as being at the live edge.
            if (positionMs > durationMs - SHOW_AS_LIVE_MILLIS) {
                liveIndicator.setEnabled(false);
            } else {
                liveIndicator.setEnabled(true);
            }
            seekbar.setProgress((int) (positionMs / 1000));
            positionText.setText(formatVisibleTime((int) (positionMs / 1000), true));
        }
        // Duration text is clamped at zero for a window whose end is before its start; for live
        // streams formatVisibleTime turns it into time to end.
        durationText.setText(formatVisibleTime((int) (Math.max(durationMs, 0) / 1000), false));
    }

    /**
     * A positive asset id shows the skip-next button; a null message or an id of zero or below
     * hides it and blocks the skip-next tap.
     */
    @Override
    public void updateNextEpisodeButton(NextEpisodeAssetIdMessage message) {
        if (message != null && message.getValue() > 0) {
            nextEpisodeFound = true;
            skipNextButton.setVisibility(View.VISIBLE);
        } else {
            nextEpisodeFound = false;
            skipNextButton.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the next-episode drawer with a countdown the first time a message with a positive
     * countdown arrives; creditsFired keeps later messages for the same video from restarting it.
     */
    @Override
    public void updateNextEpisodeDrawer(NextEpisodeMessage nextEpisodeMessage) {
        if (!creditsFired && nextEpisodeMessage.getSecondsToStart() > 0) {
            creditsFired = true;

            showNextEpisodeDrawer(
                    nextEpisodeMessage.getTitle(),
                    nextEpisodeMessage.getSubtitle(),
                    nextEpisodeMessage.getImageUrl(),
                    nextEpisodeMessage.getSecondsToStart()
            );

            openDrawer(drawerNextEpisode);
        }
    }

    /**
     * Stores the format and language data used by updateVideoInfo and the language drawer; the
     * skip-next button stays hidden during ads while nextEpisodeFound still records that a next
     * episode exists.
     */
    @Override
    public void updatePlayerStatus(long nextEpisodeId, String subtitleFormat, String liveChannelAssetId, String activeAudioLanguage, List<String> audioLanguages) {
        this.subtitleFormat = subtitleFormat;
        this.audioLanguages = audioLanguages;
        this.activeAudioLanguage = activeAudioLanguage;

        if (nextEpisodeId > 0 && !adBreakStarted) {
            nextEpisodeFound = true;
            skipNextButton.setVisibility(View.VISIBLE);
        } else {
            // Keeping the flag true during an ad lets hideControls show the button once the ad
            // break ends.
            nextEpisodeFound = nextEpisodeId > 0;
            skipNextButton.setVisibility(View.GONE);
        }
    }

    /**
     * Updates artwork and titles from receiver metadata while no Video is set, then switches on
     * the player state to drive spinner, play/pause icon, status text and which controls are shown
     * and enabled.
     */
    @Override
    public void updateReceiverPlayerStatus(MediaStatus mediaStatus) {
        if (mediaStatus == null) {
            return;
        }

        //Load image for transitional screens when there is no active video yet
        if (currentContent == null) {
            // Only the first image of the metadata list is used; the subtitle is applied only when
            // a non-empty title exists.
            MediaInfo mediaInfo = mediaStatus.getMediaInfo();
            if (mediaInfo != null) {
                MediaMetadata metadata = mediaInfo.getMetadata();
                if (metadata != null) {
                    List<WebImage> imageList = metadata.getImages();
                    if (imageList != null && !imageList.isEmpty()) {
                        setImage((imageList.get(0).getUrl()));
                    }
                    String title = metadata.getString(MediaMetadata.KEY_TITLE);
                    if (!TextUtils.isEmpty(title)) {
                        String subtitle = metadata.getString(MediaMetadata.KEY_SUBTITLE);
                        setTitles(title, subtitle);
                    }
                }
            }
        }

        switch (mediaStatus.getPlayerState()) {
            case MediaStatus.PLAYER_STATE_UNKNOWN:
                hideControls(true);
                loading.setVisibility(View.GONE);
                if (DeviceUtils.isDebugBuild()) {
                    statusLine.setText(R.string.cast_unknown_state);
                } else {
                    statusLine.setText("");
                }
                break;
            case MediaStatus.PLAYER_STATE_BUFFERING:
                // Buffering marks the end of a quick switch, so contentSwitchStart is cleared here
                // and the following PLAYING state can show the controls again.
                contentSwitchStart = false;
                enableControls(false);
                loading.setVisibility(View.VISIBLE);
                statusLine.setText(getContext().getString(R.string.ccl_loading));
                break;
            case MediaStatus.PLAYER_STATE_PLAYING:
                // While a switch is pending, PLAYING from the previous content is ignored so old
                // controls are not re-enabled before the new video buffers.
                if (!contentSwitchStart) {
                    // Preview loading uses the last VOD progress, converted from seconds to
                    // milliseconds.
                    trickPlayView.preloadPreviews(currentContent, positionS * 1000L, durationS * 1000L);
                    loading.setVisibility(View.GONE);
                    playPause.setImageDrawable(getResources().getDrawable(R.drawable.bt_player_pause));
                    if (connectedDeviceName != null && !connectedDeviceName.isEmpty()
                            && !adBreakStarted) {
                        statusLine.setText(getContext().getString(R.string.ccl_casting_to_device,
                                connectedDeviceName));
                    }
                    hideControls(false);
                    enableControls(true);
                }
                break;
            // Paused keeps the controls enabled and only swaps the icon to play so the user can
            // resume.
            case MediaStatus.PLAYER_STATE_PAUSED:
                loading.setVisibility(GONE);
                playPause.setImageDrawable(getResources().getDrawable(R.drawable.bt_player_play));
                if (connectedDeviceName != null && !connectedDeviceName.isEmpty()
                        && !adBreakStarted) {
                    statusLine.setText(getContext().getString(R.string.ccl_casting_to_device,
                            connectedDeviceName));
                }
                break;
            case MediaStatus.PLAYER_STATE_IDLE:
                // Only an error idle reason hides the controls and shows the error text; other
                // idle reasons just disable seeking and hide the spinner.
                if (mediaStatus.getIdleReason() == MediaStatus.IDLE_REASON_ERROR) {
                    // Most probably something with the content format. Handler IDLE_REASON_ERROR
                    // here + hide the controls
                    hideControls(true);
                    statusLine.setText(R.string.cast_failed_receiver_player_error);
                }
                enableControls(false);
                loading.setVisibility(GONE);
                break;
        }
    }

    /**
     * Stream type changes alter which subtitle list applies and which control group is used, so
     * the initial subtitle, language button and controls are refreshed only when the type actually
     * changes.
     */
    @Override
    public void updateStreamType(StreamTypeMessage streamTypeMessage) {
        StreamType newStreamType = getStreamType(streamTypeMessage);
        if (streamType != newStreamType) {
            streamType = newStreamType;
            setInitialSubtitle();
            updateLanguagesButton();
            hideControls(false);
        }
    }

    /**
     * Applies a new Video: stores it and the device name, resets titles, image, progress and the
     * credits flag, starts loading related episodes, and picks subtitles from the video metadata
     * when a subtitle format is known.
     */
    @Override
    public void updateVideoInfo(Video video, String deviceName) {
        if (video != null) {
            currentContent = video;
            if (deviceName != null) {
                connectedDeviceName = deviceName;
                if (!TextUtils.isEmpty(connectedDeviceName)) {
                    // The casting-to text is written only into an empty status line outside ads,
                    // so a loading or error message already there is kept.
                    if (statusLine != null && TextUtils.isEmpty(statusLine.getText()) && !adBreakStarted) {
                        statusLine.setText(getContext().getString(R.string.ccl_casting_to_device, connectedDeviceName));
                    }
                }
            }
            Log.d(TAG, "UPDATING VIDEO INFO: " + video.getTitle() + " : " + video.getSubtitle());
            setTitles(video.getTitle(), video.getSubtitle());
            setImage(new ImageList(video.getImages(true)));
            // Hiding and then showing again rebuilds the visible control group from scratch for
            // the new content.
            hideControls(true);
            hideControls(false);
            seekbar.setProgress(0);
            positionText.setText(formatVisibleTime(0, true));
            // Clearing creditsFired lets the next-episode drawer open once for this new video.
            creditsFired = false;
            // getRelatedVideos returns false for content that is neither episode nor series, and
            // then the episodes button is hidden straight away instead of waiting for a fetch.
            if (!getRelatedVideos(video)) {
                episodesFetched = false;
                episodesButton.setVisibility(INVISIBLE);
            }
            // subtitleFormat comes from updatePlayerStatus, so subtitles from video metadata are
            // found only after a player status with a non-empty format has arrived.
            if (!TextUtils.isEmpty(subtitleFormat)) {
                vodSubtitles = findAvailableSubtitles(video, subtitleFormat);
                setInitialSubtitle();
            }
            updateLanguagesButton();
        }
    }

    /**
     * Builds the click and seek stream once and caches it; listeners are attached on subscription
     * and the cache is cleared on cancellation so a later subscriber gets a fresh stream with
     * listeners attached again.
     */
    private Observable<UserEvent> getInteractions() {
        if (userEvents == null) {
            userEvents = Observable.create(emitter -> {
                // One listener serves all control buttons and dispatches on view id; only
                // play/pause goes through this emitter, the other buttons send events through
                // userEventSubject.
                View.OnClickListener buttonClickListener = v -> {
                    int id = v.getId();
                    if (id == R.id.play_pause) {
                        Log.d(TAG, "PLAY PAUSE TOGGLE TAPPED");
                        emitter.onNext(new UserEvent(UserEvent.EventType.TOGGLE_PLAYPAUSE));
                    } else if (id == R.id.live_indicator) {
                        Log.d(TAG, "LIVE INDICATOR BUTTON TAPPED");
                        if (!skipSeek) {
                            // Tapping live disables the indicator and seeking until the receiver
                            // reports new progress, and jumps the bar to its end immediately.
                            liveIndicator.setEnabled(false);
                            enableControls(false);
                            // The live edge is the window start plus the bar maximum; with start
                            // 1000 and max 600 the seek target is 1600000 ms, sent without
                            // debouncing.
                            long posSec = (long) (seekRangeStart + seekbar.getMax());
                            long posMillis = posSec * 1000;
                            seekbar.setProgress(seekbar.getMax());
                            userEventSubject.onNext(new UserEvent(UserEvent.EventType.SEEK, posMillis));
                        }
                    } else if (id == R.id.captions) {
                        Log.d(TAG, "CAPTIONS BUTTON TAPPED");
                        handleLanguageDrawer();
                        openDrawer(languageDrawerList);
                    } else if (id == R.id.episodes_list) {
                        Log.d(TAG, "EPISODE LISTS BUTTON TAPPED");
                        if (currentContent != null && quickSwitchAdapter.getItemCount() > 0) {
                            showRelatedVideos(quickSwitchAdapter.getVideos(), category);
                            openDrawer(relatedEpisodesDrawerList);
                        }
                    } else if (id == R.id.skip_back) {
                        Log.d(TAG, "SKIP BACK BUTTON TAPPED");
                        liveIndicator.setEnabled(true);
                        // Seeking back always re-enables the live indicator because the new
                        // position is behind the live edge.
                        skipSeek(seekbar.getProgress() - SEEK_SECONDS);
                    } else if (id == R.id.skip_forward) {
                        Log.d(TAG, "SKIP FORWARD BUTTON TAPPED");
                        skipSeek(seekbar.getProgress() + SEEK_SECONDS);
                    } else if (id == R.id.skip_next) {
                        Log.d(TAG, "SKIP NEXT BUTTON TAPPED");
                        if (nextEpisodeFound) {
                            userEventSubject.onNext(new UserEvent(UserEvent.EventType.NEXT_EPISODE_SKIP));
                        }
                    }
                };

                setControlListener(controlButtons, buttonClickListener);

                SeekBar.OnSeekBarChangeListener seekChangeListener = new SeekBar.OnSeekBarChangeListener() {

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        if (fromUser) {
                            trickPlayView.updateScrubPosition(seekBar, controls_container, currentContent, progress * 1000L, durationS * 1000L);
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                        // Setting skipSeek stops receiver progress from pulling the thumb back
                        // while the user drags.
                        skipSeek = true;

                        //Live indicator becomes tappable while the user is scrubbing
                        liveIndicator.setEnabled(true);
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        // On release the preview is reset and one SEEK is sent directly,
                        // converting window-relative seconds to absolute milliseconds; with
                        // seekRangeStart 0 and progress 120 the target is 120000 ms.
                        skipSeek = false;
                        trickPlayView.reset();
                        double seekSec = seekRangeStart + seekBar.getProgress();
                        long seekMillis = (long) (seekSec * 1000);

                        userEventSubject.onNext(new UserEvent(UserEvent.EventType.SEEK,
                                seekMillis));
                    }
                };

                // attach listeners to UI
                seekbar.setOnSeekBarChangeListener(seekChangeListener);

                // On cancellation the seekbar and play/pause listeners are removed and the cache
                // is cleared, so the next getInteractions call attaches listeners to a new
                // emitter.
                emitter.setCancellation(() -> {
                    seekbar.setOnSeekBarChangeListener(null);
                    playPause.setOnClickListener(null);
                    userEvents = null;
                });
            }, Emitter.BackpressureMode.BUFFER);
        }
        return userEvents;
    }

    /**
     * Moves the thumb at once for feedback and queues the target for the debounced seek; the
     * skipSeek flag keeps receiver progress from overriding it until the debounce fires.
     */
    private void skipSeek(int secondsSinceBeginning) {
        skipSeek = true;
        // The target is clamped to the bar: progress 10 minus 15 gives 0, and progress 595 plus 15
        // on a bar of max 600 gives 600.
        int targetPosition = Math.min(Math.max(0, secondsSinceBeginning), seekbar.getMax());
        seekbar.setProgress(targetPosition);
        positionText.setText(formatVisibleTime(targetPosition, true));
        seekEvents.onNext((long) ((seekRangeStart + targetPosition) * 1000));
    }

    /**
     * While skipSeek is set only the maximum and duration text change, leaving the user's pending
     * position on screen.
     */
    private void setPositionAndDuration(final int positionSecs, final int durationSecs) {
        if (!skipSeek) {
            Log.d(TAG, "Content progress " + positionSecs + "/" + durationSecs);
            seekbar.setProgress(positionSecs);
            positionText.setText(formatVisibleTime(positionSecs, true));
        }

        seekbar.setMax(durationSecs);
        durationText.setText(formatVisibleTime(Math.max(durationSecs, 0), false));
    }

    /**
     * Negative input is clamped to zero; for live streams position text shows time to the live
     * end, and at the live edge it shows zero.
     */
    private String formatVisibleTime(long seconds, boolean showPosition) {
        seconds = Math.max(0, seconds);
        // A disabled indicator means the position is at the live edge, so the time is shown as
        // zero for every live value.
        if (streamType == StreamType.LIVE && !liveIndicator.isEnabled()) {
            seconds = 0; // At the live edge no time is shown
        } else if (showPosition && streamType == StreamType.LIVE && seekbar != null) {
            seconds = seekbar.getMax() - seconds; //Subtract origin from max to display 'time to end'
        }
        // The second argument is true for VOD and for an unknown stream type, and false only for
        // live.
        return PlayerUtilKt.formatTime(seconds * 1000, streamType != StreamType.LIVE);
    }

    /**
     * BUFFERED maps to VOD and LIVE maps to live; any other value returns null, which leaves
     * subtitle and language handling waiting.
     */
    private StreamType getStreamType(StreamTypeMessage streamTypeMessage) {
        if (streamTypeMessage.getValue() == StreamTypeMessage.StreamType.BUFFERED) {
            return StreamType.VOD;
        } else if (streamTypeMessage.getValue() == StreamTypeMessage.StreamType.LIVE) {
            return StreamType.LIVE;
        }
        return null;
    }

    /**
     * Null arrays and null entries are skipped, so a layout lacking one of the views does not stop
     * the rest from updating.
     */
    private void setControlVisibility(View[] controls, int visibility) {
        if (controls != null) {
            for (View control : controls) {
                if (control != null) {
                    control.setVisibility(visibility);
                }
            }
        }
    }

    private void setControlListener(View[] controls, OnClickListener listener) {
        if (controls != null) {
            for (View control : controls) {
                if (control != null) {
                    control.setOnClickListener(listener);
                }
            }
        }
    }

    /**
     * Hiding removes every control and button; showing reveals the caption button when subtitles
     * exist and, outside ad breaks, the control group for the content type plus skip-next and
     * episodes when their flags are set.
     */
    private void hideControls(boolean hide) {
        Log.d(TAG, "hiding controls, " + hide + ", adBreakStarted " + adBreakStarted);
        if (hide) {
            setControlVisibility(allControls, View.GONE);
            skipNextButton.setVisibility(View.GONE);
            episodesButton.setVisibility(View.INVISIBLE);
            captionsButton.setVisibility(GONE);
        } else {
            controllers.setVisibility(View.VISIBLE);

            // The captions button may appear during an ad, since this check runs before the
            // adBreakStarted gate.
            List<Subtitle> c = getSubtitles();
            if (c != null && !c.isEmpty()) {
                captionsButton.setVisibility(View.VISIBLE);
            }

            if (!adBreakStarted) {
                View[] useControls;
                // Channels always use the channel group; otherwise a live stream type or the
                // constant-live content tag selects the live group, and all remaining content uses
                // the VOD group.
                if(currentContent != null && currentContent.isChannel()){
                    useControls = channelControls;
                } else {
                    useControls = streamType == StreamType.LIVE ? liveControls :
                            (currentContent != null && currentContent.hasContentTag(ContentTags.CONSTANT_LIVE)) ?
                                    liveControls :
                                    vodControls;
                }
                adjustControls(useControls);

                if (nextEpisodeFound) {
                    skipNextButton.setVisibility(View.VISIBLE);
                }

                if (episodesFetched) {
                    episodesButton.setVisibility(View.VISIBLE);
                }
            }
        }
    }
    /**
     * Hiding the full set first makes sure controls outside the chosen group, such as the duration
     * text for live content, do not stay visible.
     */
    private void adjustControls(View[] controls) {
        setControlVisibility(allControls, View.GONE);
        setControlVisibility(controls, View.VISIBLE);
    }

    /**
     * Only seeking is toggled; play/pause stays usable while loading or buffering.
     */
    private void enableControls(boolean enable) {
        seekbar.setEnabled(enable);
        skipForwardButton.setEnabled(enable);
        skipBackButton.setEnabled(enable);
    }

    /**
     * Saving first makes the choice the preferred subtitle for later videos, then the CAPTIONS
     * event asks the receiver to apply it; a null subtitle is saved and sent as is.
     */
    private void setSubtitle(@Nullable Subtitle subtitle) {
        SubtitleService.savePreferredSubtitle(subtitle);
        userEventSubject.onNext(new UserEvent(UserEvent.EventType.CAPTIONS, subtitle));
    }

    /**
     * Fills the episodes drawer: picks a header title, creates a new adapter with the current
     * watch fraction, and checks and scrolls to the current video.
     */
    private void showRelatedVideos(List<Video> videos, Category category) {
        String title = VideoUtils.getQuickSwitchTitle(getContext(), currentContent,
                PlaybackEvent.EventType.EPISODE_VIDEOS_LOADED, category);
        // The title falls back from the quick-switch title to the category title and then to the
        // generic episodes string.
        if (TextUtils.isEmpty(title)) {
            title = category != null ? category.getTitle() : null;
            if (TextUtils.isEmpty(title)) {
                title = getContext().getString(R.string.episodes);
            }
        }
        // The header is added only once because ListView keeps header views; later calls only
        // change its text.
        if (relatedEpisodesDrawerList.getHeaderViewsCount() == 0) {
            headerView = (TextView)inflate(getContext(), R.layout.drawer_title_text, null);
            headerView.setText(title);
            relatedEpisodesDrawerList.addHeaderView(headerView, null, false);
        } else {
            headerView.setText(title);
        }

        // The last argument is the fraction of the current video watched, for example progress 600
        // of max 2400 gives 0.25.
        RelatedVideosAdapter relatedDrawerAdapter = new RelatedVideosAdapter(getContext(), null, R.layout.video_drawer_image_item,
                videos, false, (float) seekbar.getProgress() / seekbar.getMax());
        relatedEpisodesDrawerList.setAdapter(relatedDrawerAdapter);

        // List positions include header views, so the index found in the video list is shifted by
        // the header count before checking and selecting it.
        int currentVideo = Iterables.indexOf(videos, v -> v != null && v.getId() == currentContent.getId());
        if (currentVideo >= 0) {
            currentVideo = currentVideo + relatedEpisodesDrawerList.getHeaderViewsCount();
            relatedEpisodesDrawerList.setItemChecked(currentVideo, true);
            relatedEpisodesDrawerList.setSelection(currentVideo);
        }
        // Tapping the current video only closes the drawer; any other video starts a quick switch
        // by id.
        relatedEpisodesDrawerList.setOnItemClickListener((parent, view, position, id) -> {
            Video v = (Video) relatedEpisodesDrawerList.getItemAtPosition(position);
            if (v != null && v.getId() != currentContent.getId()) {
                switchVideo(v.getId());
            }
            drawerLayout.closeDrawers();
        });
    }

    /**
     * Enters the loading state before notifying the adapter and sending QUICK_SWITCH, so duplicate
     * selections arriving meanwhile are filtered out by contentSwitchStart.
     */
    private void switchVideo(long assetId) {
        showContentSwitchLoading();
        quickSwitchAdapter.selectVideo(assetId);
        userEventSubject.onNext(new UserEvent(UserEvent.EventType.QUICK_SWITCH, assetId));
    }

    /**
     * The locale is passed to LocaleChecks.validate before the AUDIO_LANGUAGE event is sent.
     */
    private void setAudioLanguage(@Nullable String locale) {
        LocaleChecks.validate(locale);
        userEventSubject.onNext(new UserEvent(UserEvent.EventType.AUDIO_LANGUAGE, locale));
    }

    /**
     * Fills the next-episode panel and starts a one-second countdown; the poster image starts the
     * next episode immediately.
     */
    private void showNextEpisodeDrawer(String title, String showName, String posterUrl, int secondsToStart) {
        followingTitle.setText(title);
        followingSubtitle.setText(showName);
        // The first tick arrives at once and take keeps secondsToStart + 1 values; with 10 seconds
        // the title shows 10, 9, down to 0, and at 0 the drawer closes if still open.
        timerSubscribe = Observable.interval(0, 1, TimeUnit.SECONDS)
                .map(i -> secondsToStart - i)
                .take(secondsToStart + 1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(remaining -> {
                            followingTitle.setText(getContext().getString(R.string.following_episode, remaining));
                            if (remaining == 0 && drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                                drawerLayout.closeDrawers();
                            }
                        },
                        e -> {
                        });

        // Starting early stops the countdown first so it cannot close the drawer or overwrite the
        // title afterwards.
        followingImage.setOnClickListener(view -> {
            timerSubscribe.unsubscribe();
            Log.d(TAG, "nextEpisode start");
            userEventSubject.onNext(new UserEvent(UserEvent.EventType.NEXT_EPISODE_START));
            drawerLayout.closeDrawers();
        });

        Glide.with(getContext()).load(posterUrl).centerCrop().transition(DrawableTransitionOptions.withCrossFade()).into(followingImage);
    }

    /**
     * Waits until the stream type is known, because getSubtitles depends on it, and does nothing
     * when no subtitle list applies.
     */
    private void setInitialSubtitle() {
        if (streamType == null) {
            return;
        }
        List<Subtitle> subs = getSubtitles();
        if (subs != null) {
            setInitialSubtitle(subs);
        }
    }

    /**
     * Picks the subtitle matching the preferred locale through SubtitleService and sends it as a
     * CAPTIONS event without saving a new preference.
     */
    private void setInitialSubtitle(List<Subtitle> subs) {
        Subtitle s = SubtitleService.findSubtitle(subs, SubtitleService.getPreferredLocale());
        userEventSubject.onNext(new UserEvent(UserEvent.EventType.CAPTIONS, s));
    }

    private List<Subtitle> findAvailableSubtitles(Video video, String format) {
        // The format text is matched case-insensitively; "TTML" selects TTML and every other
        // value, including an unknown one, selects WebVTT.
        SubtitleService.ContentType subFormat = "TTML".equalsIgnoreCase(format) ? SubtitleService.ContentType.TTML : SubtitleService.ContentType.WebVTT;
        return video.getSupportedSubtitles(subFormat);
    }

    /**
     * The drawer hosts three panels in one container; exactly one is made visible before the
     * drawer opens.
     */
    private void openDrawer(View contentType) {
        // all content types should be invisible
        languageDrawerList.setVisibility(View.GONE);
        relatedEpisodesDrawerList.setVisibility(View.GONE);
        drawerNextEpisode.setVisibility(GONE);

        // and the content type that will be shown should be visible
        contentType.setVisibility(View.VISIBLE);

        // The language panel wraps its content while the episodes and next-episode panels use the
        // fixed drawer width.
        int drawerContentWidth = contentType == languageDrawerList ? ViewGroup.LayoutParams.WRAP_CONTENT : getResources().getDimensionPixelSize(R.dimen.player_drawer_width);

        ViewGroup.LayoutParams params = rightDrawerContentContainer.getLayoutParams();
        params.width = drawerContentWidth;
        rightDrawerContentContainer.setLayoutParams(params);

        // Opening is posted to the drawer's message queue so the new width is applied before the
        // open call runs.
        drawerLayout.post(() -> drawerLayout.openDrawer(Gravity.RIGHT));
    }

    private void setTitles(String title, String subtitleText) {
        this.title.setText(title);
        // A subtitle equal to the title or empty is hidden so the same text is not shown twice.
        if (!TextUtils.isEmpty(subtitleText)&&!subtitleText.equals(title)) {
            subtitle.setText(subtitleText);
            subtitle.setVisibility(View.VISIBLE);
        } else {
            subtitle.setText("");
            subtitle.setVisibility(View.GONE);
        }
    }

    /**
     * Starts an asynchronous load of the episode list for episodes and series and returns true;
     * for other content it returns false and starts nothing, though any earlier load is cancelled
     * first.
     */
    private boolean getRelatedVideos(Video video) {
        if (relatedEpisodesSubscription != null) {
            relatedEpisodesSubscription.unsubscribe();
        }

        if (video.isEpisode() || video.isSeries()) {
            // Loads the main category and picks the group whose id matches the video's category,
            // or the main category when no group matches.
            relatedEpisodesSubscription = ApiWrapper.fetchCategory(video.getMainCategoryId())
                    .map(parent -> Iterables.tryFind(parent.getGroups(), c -> c != null && c.getId() == video.getCategoryId()).or(parent))
                    .flatMap(category -> {
                        // Continuous categories are requested newest first and later reversed, so
                        // the list always runs from oldest to newest.
                        String sort = category != null && category.isContinuous() ? "newestFirst" : null;
                        return Observable.combineLatest(ApiWrapper.fetchVideoPageForCategory(video.getCategoryId(), AppConfig.get().getContentPageSize(), 0, sort)
                                        .map(page -> {
                                            // Null and unplayable items are removed from the page
                                            // before the current video is searched for.
                                            if (!page.getResult().isEmpty()) {
                                                // Drop videos that can't be played.
                                                Iterables.removeIf(page.getResult(), item -> (item == null || !item.isPlayable()));
                                            }
                                            return page;
                                        })
                                        .flatMap(page -> {
                                            // The current video must be in the fetched page;
                                            // otherwise the stream fails and the error handler
                                            // hides the episodes button.
                                            Video current = Iterables.tryFind(page.getResult(), result -> result != null && video.getId() == result.getId()).orNull();
                                            if (current != null) {
                                                if (sort != null) { // Only series sorted newest first are reversed
                                                    page.result = Lists.reverse(page.result);
                                                }
                                                return Observable.just(page);
                                            } else {
                                                return Observable.error(new Exception("Current episode not in first 60 episodes"));
                                            }
                                        }),
                                ApiWrapper.fetchViewingHistory(video.getMainCategoryId(), video.getCategoryId()),
                                Pair::new);
                    })
                    .subscribeOn(Schedulers.io())
                    .flatMap(pair -> {
                        // Each episode gets its matching viewing history entry by asset id, or an
                        // empty ViewingHistoryAll when none matches.
                        for (Video categoryVideo : pair.first.result) {
                            categoryVideo.setViewingHistory(Iterables.tryFind(pair.second, v -> v != null && v.getAssetId() == categoryVideo.getId()).or(new ViewingHistoryAll()));
                        }
                        // A failure to load the video's own category becomes null so the episode
                        // list is still shown without a category title.
                        Observable<Category> observableCategory = ApiWrapper.fetchCategory(video.getCategoryId()).onErrorReturn(throwable -> null);
                        return Observable.combineLatest(Observable.just(pair.first), observableCategory, Pair::new);
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(pair -> {
                        VideoPaging v = pair.first;
                        category = pair.second;
                        quickSwitchAdapter.setVideos(video, v.getResult());
                        // A list with only the current video gives nothing to switch to, so the
                        // button is shown only for more than one entry, and never during an ad
                        // break.
                        if (v.getResult().size() > 1) {
                            episodesFetched = true;
                            if (!adBreakStarted) {
                                episodesButton.setVisibility(View.VISIBLE);
                            }
                            ((ImageView) episodesButton.findViewById(R.id.cams_icon)).setImageResource(R.drawable.icon_episodes);
                            ((TextView) episodesButton.findViewById(R.id.cams_text)).setText(R.string.episodes);
                        } else {
                            episodesFetched = false;
                            episodesButton.setVisibility(View.INVISIBLE);
                        }
                    }, e -> {
                        // Any failure in the chain hides the episodes button and clears
                        // episodesFetched so hideControls does not show it again.
                        Log.e(Application.appName, Log.getStackTraceString(e));
                        episodesButton.setVisibility(View.INVISIBLE);
                        episodesFetched = false;
                    });
            return true;
        }
        return false;
    }

    /**
     * The button appears only when there is a choice of audio or subtitle languages, as decided by
     * hasLanguageChoices.
     */
    private void updateLanguagesButton() {
        if (streamType == null) {
            return;
        }
        List<Subtitle> subs = getSubtitles();
        if (PlayerUtilKt.hasLanguageChoices(audioLanguages, subs)) {
            captionsButton.setVisibility(View.VISIBLE);
        } else {
            captionsButton.setVisibility(View.GONE);
        }
    }

    /**
     * VOD prefers subtitles reported by the receiver and falls back to those from video metadata
     * when none were reported; live uses only receiver subtitles, and an unknown type returns
     * null.
     */
    @Nullable
    private List<Subtitle> getSubtitles() {
        if (streamType == StreamType.VOD) {
            return subtitles == null || subtitles.isEmpty() ? vodSubtitles : subtitles;
        }
        if (streamType == StreamType.LIVE) {
            return subtitles;
        }
        return null;
    }

    /**
     * Builds the language panel data and the selection handler; nothing is set when no video is
     * known or there is no choice to make.
     */
    private void handleLanguageDrawer() {
        if (currentContent == null) {
            return;
        }
        List<Subtitle> subs = getSubtitles();
        if (!PlayerUtilKt.hasLanguageChoices(audioLanguages, subs)) {
            return;
        }

        // Hearing-impaired Finnish subtitles are listed under the locale "nl"; all other subtitles
        // use their own locale.
        List<String> textLanguages = subs == null ? null :
                Lists.transform(subs, s -> "HEARING_IMPAIRED".equals(s.type)&&"fi".equals(s.locale)?"nl":s.locale);

        languageDrawerList.setData(
                audioLanguages, activeAudioLanguage, textLanguages,
                item -> {
                    switch (item.getType()) {
                        case AUDIO:
                            setAudioLanguage(item.getLocale());
                            break;
                        case SUBTITLE:
                            if (subs != null) {
                                String locale = item.getLocale();
                                Subtitle subtitle = Iterables.tryFind(subs, sub -> locale.equals(sub.locale)).orNull();
                                // Picking "nl" with no subtitle of that locale maps back to the
                                // hearing-impaired Finnish entry, undoing the relabelling above.
                                if ((subtitle == null) && "nl".equals(locale)) {
                                    subtitle = Iterables.tryFind(subs, sub -> "HEARING_IMPAIRED".equals(sub.type) && "fi".equals(sub.locale)).orNull();
                                }
                                setSubtitle(subtitle);
                            }
                            break;
                    }
                    drawerLayout.closeDrawers();
                });
    }

    /**
     * Compares the stored receiver subtitles with new captions by count and by locale only,
     * ignoring type and name.
     */
    private boolean captionsChanged(List<AvailableCaptionsMessage.Caption> newList) {
        final List<Subtitle> oldList = subtitles;
        // Null counts as different from any list, including an empty one, while two nulls count as
        // unchanged.
        if (oldList == null && newList == null) {
            return false;
        } else if (oldList == null || newList == null) {
            return true;
        }
        if (oldList.size() != newList.size()) {
            return true;
        }
        // Each old locale must appear in the new list; with equal counts, old fi and sv against
        // new sv and fi counts as unchanged, while old fi against new sv counts as changed.
        for (Subtitle subtitle : oldList) {
            AvailableCaptionsMessage.Caption match = Iterables.tryFind(newList,
                    caption -> Objects.equals(caption.getLocale(), subtitle.locale)).orNull();
            if (match == null) {
                return true;
            }
        }
        return false;
    }

}
