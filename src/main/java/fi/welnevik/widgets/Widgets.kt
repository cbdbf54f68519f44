/*
 * Binds a curated hero card to a CuratedItem and wires its favorite toggle, more-info navigation
 * and play button. bindHeroItem fills the static parts, then starts two Rx flows whose
 * subscriptions live in a CompositeSubscription stored under the card's R.id.subscriptions tag, so
 * a rebind first unsubscribes the previous item's work. The favorite flow maps each user emission
 * to a (user, isFavorite) pair, and applyFavoriteState turns that pair into the button's selected
 * state and a matching click listener. Add and remove clicks flip the button before the request
 * and flip it back in the error callback. The video flow feeds a BehaviorSubject that the play
 * click combines with the current user to either start playback or show a broadcast time.
 */
package fi.welnevik.widgets

import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.fragment.app.FragmentActivity

import com.bumptech.glide.Glide

import fi.welnevik.PageTheme
import fi.welnevik.R
import fi.welnevik.api.ApiWrapper
import fi.welnevik.customviews.FadeIntoBackgroundView
import fi.welnevik.domain.CuratedItem
import fi.welnevik.domain.FavoriteId
import fi.welnevik.domain.LabelPosition
import fi.welnevik.domain.Target
import fi.welnevik.domain.User
import fi.welnevik.domain.Video
import fi.welnevik.util.PushSubscriptionNotification
import fi.welnevik.util.UriScheme
import fi.welnevik.util.LabelUtils

import common.ErrorReporter
import common.LayoutUtils
import common.NullableUtils
import common.UserRepository
import common.PlaybackLauncher

import config.AppConfig

import i3.CuratedHeroBinding

import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.functions.Func2
import rx.schedulers.Schedulers
import rx.subjects.BehaviorSubject
import rx.subscriptions.CompositeSubscription

/**
 * Installed by applyFavoriteState only for a logged-in user whose category is already a favorite;
 * it forwards the card's binding and subscription so the request is cancelled with the card.
 */
private fun onRemoveFavoriteClick(
    user: User,
    categoryId: Long,
    favoriteButton: View,
    binding: CuratedHeroBinding,
    subscription: CompositeSubscription,
    v: View
) {
    removeFavorite(user, categoryId, favoriteButton, binding, subscription)
}


/**
 * Shown for a null or logged-out user: the login dialog's callback adds the favorite with the user
 * value captured when the listener was set. If no activity can be found from the button's context,
 * the click does nothing.
 */
private fun onFavoriteClickNotLoggedIn(
    favoriteButton: View,
    user: User?,
    categoryId: Long,
    binding: CuratedHeroBinding,
    subscription: CompositeSubscription,
    v: View
) {
    NullableUtils.findActivity(favoriteButton.context)?.let { activity ->
        LayoutUtils.showLogin(activity) {
            addFavoriteFromLoginDialog(
                user,
                categoryId,
                favoriteButton,
                binding,
                subscription
            )
        }
    }
}

/**
 * Nothing to do here because the button was already switched to the removed state before the
 * request was sent.
 */
private fun onRemoveFavoriteSuccess(v: Void?) {

}

/**
 * Undoes the early switch by restoring the selected state and the remove listener, then logs and
 * reports the failure.
 */
private fun onRemoveFavoriteError(favoriteButton: View, user: User, categoryId: Long,
                                  binding: CuratedHeroBinding, subscription: CompositeSubscription, e: Throwable) {
    applyFavoriteState(favoriteButton, user, true, categoryId, binding, subscription)
    Log.e("WidgetUtil", "Add favorite error", e)
    ErrorReporter.report(e)
}


/**
 * Runs on the main thread; emitting into the subject completes any play click that is already
 * waiting for a video.
 */
private fun onCurrentEpisodeLoaded(subject: BehaviorSubject<Video>, binding: CuratedHeroBinding, video: Video) {
    subject.onNext(video)
    bindVideoLabels(video, binding)
}

private fun onFavoriteClickLoggedIn(
    favoriteButton: View,
    user: User,
    categoryId: Long,
    binding: CuratedHeroBinding,
    subscription: CompositeSubscription,
    v: View
) {
    addFavoriteAndPrompt(
        user,
        categoryId,
        favoriteButton,
        binding,
        subscription
    )
}


/**
 * Single place that decides both the button's look and its behaviour. Logged in and favorite gives
 * a remove handler, logged in and not favorite gives an add handler, and a null or logged-out user
 * gives the login handler. Each handler carries the same binding and subscription, so calling this
 * again simply replaces the previous listener.
 */
private fun applyFavoriteState(
    favoriteButton: View,
    user: User?,
    favorite: Boolean,
    categoryId: Long,
    binding: CuratedHeroBinding,
    subscription: CompositeSubscription
) {
    favoriteButton.isSelected = favorite
    if (user != null && user.isLoggedIn) {
        if (favorite) {
            favoriteButton.setOnClickListener { v ->
                onRemoveFavoriteClick(
                    user,
                    categoryId,
                    favoriteButton,
                    binding,
                    subscription,
                    v
                )
            }
        } else {
            favoriteButton.setOnClickListener { v -> onFavoriteClickLoggedIn(
                favoriteButton,
                user,
                categoryId,
                binding,
                subscription,
                v
            ) }
        }
    } else {
        favoriteButton.setOnClickListener { v -> onFavoriteClickNotLoggedIn(
            favoriteButton,
            user,
            categoryId,
            binding,
            subscription,
            v
        ) }
    }
}


private fun onAddFavoriteSuccess(v: Void?) {

}

/**
 * The fallback emits (null, false) even when a logged-out User object exists, so
 * applyFavoriteState always picks the login handler in that case. A favorite ID from the API means
 * "favorite", and a null ID means not.
 */
private fun fetchFavoriteState(categoryId: Long, user: User?): Observable<Pair<User?, Boolean>> {
    if (user != null && user.isLoggedIn && AppConfig.get().features.favoritesEnabled) {
        return ApiWrapper.fetchFavoriteIdForCategory(categoryId).map { favoriteId -> toFavoriteState(user, favoriteId) }
    } else {
        return Observable.just(Pair<User?, Boolean>(null, false))
    }
}

private fun onMoreInfoClick(item: CuratedItem, v: View) {
    NullableUtils.findActivity(v.context)?.let { activity -> openCuratedItem(item, activity) }
}



/**
 * attachToRoot is false, so the caller must add the returned view itself; parent is used only for
 * layout params and context.
 */
fun inflateHeroView(highlight: Boolean, parent: ViewGroup): View {
    val res = if (highlight) R.layout.curated_hero else R.layout.curated_hero_mid
    return LayoutInflater.from(parent.context).inflate(res, parent, false)
}


/**
 * A null item hides the card and returns before any subscriptions are touched, so work started for
 * a previous item keeps running until the next non-null bind.
 */
fun bindHeroItem(content: View, item: CuratedItem?, activity: FragmentActivity, pageTheme: PageTheme) {
    if (item == null) {
        content.visibility = View.GONE
        return
    }

    content.visibility = View.VISIBLE
    content.setTag(R.id.highlight_video_supported_tag, true)
    val binding = CuratedHeroBinding.bind(content)
    val backgroundFade = content.findViewById<FadeIntoBackgroundView>(R.id.background_fade)
    // The fade view is optional in the layout; the drawable is taken only if it is a
    // BitmapDrawable, otherwise null is assigned.
    if (backgroundFade != null) {
        backgroundFade.backgroundView = activity.findViewById(R.id.activity_root)
        backgroundFade.backgroundDrawable = (ContextCompat.getDrawable(content.context,
                if (pageTheme === PageTheme.SPORTS) R.drawable.bg_main_sports else R.drawable.bg_main) as? BitmapDrawable)
    }

    content.findViewById<View>(R.id.hero_card)?.let {
        // Falls back to the layout's fade color when the category or any link in its color chain
        // is null.
        val color = item.category?.bgColor?.muteBgColor?.color ?:
                ContextCompat.getColor(it.context, R.color.fade_mid_hero)

        (it as? CardView)?.setCardBackgroundColor(color)

        content.findViewById<View>(R.id.background_fade_solid)?.let {
            // The fade ends at the same RGB with zero alpha, e.g. 0xFF123456 fades to 0x00123456,
            // so only transparency changes.
            NullableUtils.fadeBackground(it, color, ColorUtils.setAlphaComponent(color, 0))
        }
    }

    binding.subtitle.setVisibleLabel(item, binding.subtitleLabel)

    // A solid placeholder replaces whatever image a reused view still shows until Glide delivers
    // the new one.
    binding.programImage.setImageDrawable(ColorDrawable(ContextCompat.getColor(content.context, R.color.background_main)))
    NullableUtils.loadImages(Glide.with(binding.programImage), item.images)
            .into(binding.programImage)

    val highlightId = item.highlightId
    // Only a positive highlightId shows a highlight; zero or negative hides any highlight left
    // from an earlier bind.
    if (highlightId > 0) {
        binding.root.showHighlight(activity, highlightId)
    } else {
        binding.root.hideHighlight()
    }

    binding.title.text = item.subtitle

    binding.playButton.setText(R.string.hero_start_watching)


    // Listeners are cleared explicitly on this branch because a reused view may still hold the
    // previous item's handlers.
    if (item.category == null && item.mainCategoryId == 0L) {
        binding.programImage.setOnClickListener(null)
        binding.moreInfo.visibility = View.GONE
    } else {
        binding.programImage.setOnClickListener { v -> onProgramImageClick(item, v) }
        binding.moreInfo.visibility = View.VISIBLE
        binding.moreInfo.setOnClickListener { v -> onMoreInfoClick(item, v) }
    }

    // The favorite button stays invisible until the first state arrives, and any previous item's
    // subscriptions are cancelled before a fresh set is tagged onto the view.
    binding.favoriteButton.visibility = View.INVISIBLE
    (content.getTag(R.id.subscriptions) as? Subscription)?.unsubscribe()
    val subscription = CompositeSubscription()
    content.setTag(R.id.subscriptions, subscription)
    observeFavoriteState(item.mainCategoryId, binding, subscription)

    val video = item.video
    val category = item.category
    // A BehaviorSubject holds the latest video, so a play tap made before or after loading sees
    // the same value.
    val subject = BehaviorSubject.create<Video>()
    if (video == null && category != null) {
        // The boolean tells the lookup whether the category has groups; results are delivered on
        // the main thread so binding updates are safe.
        subscription.add(ApiWrapper.fetchLatestEpisode(category,
                category.groups.size > 0, ApiWrapper.NotFoundPolicy.TYPE)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Action1 { video -> onCurrentEpisodeLoaded(subject, binding, video) }, Action1 { e -> logCurrentEpisodeError(e) }))
    } else {
        // The video is known already, or there is no category to look it up from, so labels are
        // bound right away.
        subject.onNext(video)
        bindVideoLabels(video, binding)
    }

    binding.playButton.setOnClickListener { v -> onPlayClick(binding, subject, activity, v) }
}

private fun observeFavoriteState(categoryId: Long, binding: CuratedHeroBinding,
                                 subscription: CompositeSubscription) {
    // Each new user emission triggers a new favorite lookup, so logging in or out while the card
    // is shown updates the button.
    subscription.add(getFavoriteStateObservable(categoryId)
            .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Action1 { pair -> onFavoriteStateLoaded(binding, categoryId, subscription, pair) },
                    Action1 { e -> logHeroFavoriteError(e) }))
}

private fun getFavoriteStateObservable(categoryId: Long): Observable<Pair<User?, Boolean>> {
    // flatMap does not cancel earlier lookups, so results for an earlier user can still arrive
    // after later ones.
    return UserRepository.observeUser().flatMap { user ->
        fetchFavoriteState(categoryId,
            user
        )
    }
}

private fun logHeroFavoriteError(e: Throwable) {
    Log.e("WidgetUtil", "Hero favorite loading error", e)
    ErrorReporter.report(e)
}

private fun onFavoriteStateLoaded(binding: CuratedHeroBinding, categoryId: Long,
        subscription: CompositeSubscription, pair: Pair<User?, Boolean>) {
    val (user, favorite) = pair
    // Made visible on the first result; later results only refresh the state and listener.
    binding.favoriteButton.visibility = View.VISIBLE
    applyFavoriteState(binding.favoriteButton, user, favorite, categoryId, binding, subscription)
}

private fun onPlayClick(binding: CuratedHeroBinding, subject: BehaviorSubject<Video>, activity: FragmentActivity, v: View) {
    // Cancelling the earlier click's subscription stops repeated taps during a slow episode load
    // from each launching playback.
    val userObservable = UserRepository.observeUser().observeOn(AndroidSchedulers.mainThread())

    (binding.playButton.getTag(R.id.subscriptions) as? Subscription)?.unsubscribe()

    // combineLatest waits until both the video and the user have emitted; take(1) acts on the
    // first pair only, so later user changes do not relaunch.
    val subscription = Observable.combineLatest(subject, userObservable, Func2 { video: Video, user: User? -> toVideoUserPair(video, user) })
            .take(1)
            .subscribe(Action1 { pair -> playOrShowBroadcast(activity, v, pair) }, Action1 { e -> logEpisodeOpenError(e) })
    binding.playButton.setTag(R.id.subscriptions, subscription)
}

private fun playOrShowBroadcast(activity: FragmentActivity, v: View, pair: Pair<Video, User?>) {
    val (video, user) = pair
    // An unplayable video with no EPG broadcast time leaves the tap without any visible effect.
    if (video.isPlayable) {
        PlaybackLauncher.launch(activity, video, user)
    } else {
        val time = video.epgLiveBroadcastTime
        if (time != null) {
            NullableUtils.showBroadcastTime(v.context, time)
        }
    }
}

private fun logEpisodeOpenError(e: Throwable) {
    Log.e("WidgetUtil", "Episode opening error", e)
    ErrorReporter.report(e)
}

private fun toVideoUserPair(video: Video, user: User?): Pair<Video, User?> {
    return Pair(video, user)
}

private fun onProgramImageClick(item: CuratedItem, v: View) {
    NullableUtils.findActivity(v.context)?.let { openCuratedItem(item, it) }
}

/**
 * An explicit target path wins, then the category's content URI, then a program URI built from
 * mainCategoryId; with none of these nothing opens.
 */
fun openCuratedItem(item: CuratedItem, activity: FragmentActivity) {
    val target = item.target
    if (target?.path != null) {
        UriScheme.openTargetWithFlag(activity, Target.create(target.path, null, target.style), false)
    } else {
        val category = item.category
        if (category != null) {
            UriScheme.openUri(activity, UriScheme.buildContentUri(category))
        } else if (item.mainCategoryId != 0L) {
            UriScheme.openUri(activity, UriScheme.buildProgramUri(item.mainCategoryId))
        }
    }
}

private fun logCurrentEpisodeError(e: Throwable) {
    Log.e("WidgetUtil", "Current episode loading error", e)
    ErrorReporter.report(e)
}

private fun removeFavorite(user: User, categoryId: Long, favoriteButton: View,
                           binding: CuratedHeroBinding,
                           subscription: CompositeSubscription) {
           // Update immediately, fix upstate if operation fails.
    applyFavoriteState(favoriteButton, user, false, categoryId, binding, subscription)

    // A null second argument is passed to the status update for this removal; the request joins
    // the card's subscription so a rebind cancels it.
    subscription.add(ApiWrapper.updateUserFavoriteStatus(categoryId, null)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                    Action1 { v -> onRemoveFavoriteSuccess(v) },
                    Action1 { e -> onRemoveFavoriteError(favoriteButton, user, categoryId, binding, subscription, e) }))
}

/**
 * Public entry for completing an add after the login dialog; it behaves exactly like a logged-in
 * add.
 */
fun addFavoriteFromLoginDialog(user: User?,
                               categoryId: Long,
                               favoriteButton: View,
                               binding: CuratedHeroBinding,
                               subscription: CompositeSubscription) {
    addFavoriteAndPrompt(user, categoryId, favoriteButton, binding, subscription)
}

private fun addFavoriteAndPrompt(user: User?,
                                 categoryId: Long, favoriteButton: View,
                                 binding: CuratedHeroBinding, subscription: CompositeSubscription) {
            // Update immediately, fix upstate if operation fails.
    applyFavoriteState(favoriteButton, user, true, categoryId, binding, subscription)

    // The subscribe prompt is shown at once and does not wait for the add request to succeed.
    subscription.add(ApiWrapper.addFavorite(categoryId, null)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Action1 { v -> onAddFavoriteSuccess(v) },
                    Action1 { e -> onAddFavoriteError(favoriteButton, user, categoryId, binding, subscription, e) }))
    PushSubscriptionNotification.showSubscribePrompt(favoriteButton.context, categoryId)
}

/**
 * Restores the unselected state; with a logged-in user that reinstalls the add handler, otherwise
 * the login handler.
 */
private fun onAddFavoriteError(favoriteButton: View, user: User?,
                               categoryId: Long, binding: CuratedHeroBinding,
                               subscription: CompositeSubscription, e: Throwable) {
    applyFavoriteState(favoriteButton, user, false, categoryId, binding, subscription)
    Log.e("WidgetUtil", "Add favorite error", e)
    ErrorReporter.report(e)
}


private fun bindVideoLabels(video: Video?, binding: CuratedHeroBinding) {
    // A null or unplayable video dims the play button to 60% opacity but leaves it clickable.
    val playable = video != null && video.isPlayable
    binding.playButton.alpha = if (playable) 1f else 0.6f

    if (LabelUtils.shouldShowLabel(video)) {
        LabelUtils.showLabel(binding.labelView, LabelUtils.getLabelText(video))
    }

    if (video != null) {
        val liveBroadcastTime = video.liveBroadcastTime
        // For a broadcast still in the future, the label is restyled top-left in white and black
        // before any text is shown.
        if (liveBroadcastTime != null && liveBroadcastTime.isAfterNow) {
            val context = binding.root.context

            val labelSet = LabelUtils.createLabelSet(context, LabelPosition.TOP_LEFT,
                    LabelUtils.getLabelTitle(context, video),
                    R.color.brand_color_white,
                    R.color.brand_color_black,
                    false)
            LabelUtils.applyLabelStyle(binding.labelView, labelSet.normal, context)
        }

        if (LabelUtils.shouldShowLabel(video)) {
            LabelUtils.showLabel(binding.labelView, LabelUtils.getLabelText(video))
        }
    }
}

private fun toFavoriteState(user: User, favoriteId: FavoriteId?): Pair<User?, Boolean> {
    return Pair(user, favoriteId != null)
}
