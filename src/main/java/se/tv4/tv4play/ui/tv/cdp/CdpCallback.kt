/*
 * Renders the content-details screen for CdpActivity from one of two streams, chosen by the type
 * code fixed at construction. Type 0 takes CdpViewModel.CdpState values; any other code takes
 * ColorEvent values and animates the system bar colours. On Success it refreshes favourites
 * tracking, sends a page view when the page name changes and sets the upsell banner. It then
 * builds the side-content list for a series, movie or sport event, sets the background once,
 * starts the trailer player and may resume playback. State is shared through fields on the
 * activity: currentPageName, blurHashWrapper, colorAnimator, and the resumeAfterLogin and autoPlay
 * flags that CdpLoginAction sets before opening login.
 */
package se.tv4.tv4play.ui.tv.cdp

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.graphics.Color
import java.util.Calendar
import androidx.core.content.ContextCompat
import fi.welnevik.R
import se.tv4.tv4play.app.networking.UiActionFunction
import se.tv4.tv4play.domain.model.content.movie.MovieWithCdpContent
import se.tv4.tv4play.domain.model.content.playable.PlayableAsset
import se.tv4.tv4play.domain.model.content.series.SeriesWithCdpContent
import se.tv4.tv4play.domain.model.content.sport.SportEventWithCdpContent
import se.tv4.tv4play.services.tracking.events.PageEvent
import se.tv4.tv4play.ui.common.color.ColorEvent
import se.tv4.tv4play.ui.common.dialogs.ErrorDialog
import se.tv4.tv4play.ui.common.favorites.FavoritesViewModel
import se.tv4.tv4play.ui.common.util.ImageRender
import se.tv4.tv4play.ui.common.widgets.view.setVisible
import se.tv4.tv4play.ui.mobile.cdp.adapter.holders.DeferredValue
import se.tv4.tv4play.ui.tv.cdp.sidecontent.SideContentItem
import timber.log.Timber

/**
 * A function object, so one instance can be passed wherever a (Any?) -> Unit observer is expected;
 * the type code picks which stream the instance decodes.
 */
class CdpCallback(
    private val activity: CdpActivity,
    private val type: Int,
) : (Any?) -> Unit {
    /**
     * The incoming value is cast without a check, so a value of the wrong class for this
     * instance's type code throws ClassCastException.
     */
    override fun invoke(value: Any?) {
        when (type) {
            0 -> {
                // The nullable cast lets null through, but null matches none of the branches below
                // and ends in NoWhenBranchMatchedException.
                val cdpState = value as CdpViewModel.CdpState?
                when (cdpState) {
                    is CdpViewModel.CdpState.Error -> {
                        // The progress bar is hidden before the dialog appears; the dialog's retry
                        // action only calls tryAgain on the view model.
                        activity.binding.progressBar.setVisible(false)
                        ErrorDialog.show(activity,
                            onRetry = {
                                activity.viewModel.tryAgain()
                            })
                    }
                    is CdpViewModel.CdpState.Loading -> activity.showLoading()
                    is CdpViewModel.CdpState.Success -> {
                        val pageName = activity.viewModel.pageName()
                        val mediaId = activity.viewModel.programAssetId
                        // Reassigned on every Success, even when the page name is unchanged, so
                        // favourite actions always carry the current page name.
                        activity.favoritesViewModel.trackingParams = FavoritesViewModel.TrackingParams(pageName)

                        // Deduplicates page views: a second Success with the same page name sends
                        // no second event, while a new name is stored and tracked once.
                        if (activity.currentPageName != pageName) {
                            activity.currentPageName = pageName
                            activity.trackingManager.trackPageEvent(PageEvent.PageViewWithAssetEvent(pageName,
                                mediaId))
                        }
                        val programAsset = cdpState.programAsset

                        // The banner is shown only when isLive is false and hidden otherwise.
                        if (!programAsset.isLive) {
                            // Show upsell banner
                            activity.binding.upsellBanner.setVisible(true)
                            // A non-empty user picks the logged-in text, which takes only the
                            // display name; otherwise the logged-out text also gets the asset
                            // title.
                            activity.binding.upsellLayout.upsellText.text = if (activity.userStore.getUser().isNotEmpty()) {
                                activity.getString(R.string.cdp__upsell_banner_logged_in,
                                    activity.viewModel.displayName())
                            } else {
                                activity.getString(R.string.cdp__upsell_banner_logged_out,
                                    activity.viewModel.displayName(),
                                    programAsset.title)
                            }
                        } else {
                            activity.binding.upsellBanner.setVisible(false)
                        }

                        // listOfNotNull drops every optional item that evaluated to null, so the
                        // argument order is the display order and absent items leave no gaps.
                        val sideContentItems = if (programAsset is SeriesWithCdpContent) {

                            // Series metadata fills only genres and season count. The season count
                            // is passed twice: once to choose the plural form and once as its
                            // format argument, so 3 seasons selects the form for 3 and fills in 3.
                            listOfNotNull(
                                SideContentItem.SideContentItemLabel(programAsset),
                                SideContentItem.SideContentItemTitle(programAsset.title,
                                    programAsset.images.logo?.url),
                                SideContentItem.SideContentItemMovieSeriesMetadata(
                                    parentalRating = null,
                                    year = null,
                                    genres = programAsset.genres.joinToString(", "),
                                    country = null,
                                    numberOfSeasons = activity.resources.getQuantityString(R.plurals.general__number_of_seasons,
                                        programAsset.numberOfAvailableSeasons,
                                        programAsset.numberOfAvailableSeasons),
                                    duration = null,
                                ),
                                SideContentItem.SideContentItemTextPrimary(programAsset.synopsis.text),
                                CdpActivity.buildSynopsisItem(programAsset),
                                activity.buildCreditsItem(programAsset),
                                if (programAsset.isLive && programAsset.suggestedEpisode != null) {
                                    // Shown only when isLive is true and a suggested episode
                                    // exists. Unknown progress counts as 0, and a missing
                                    // call-to-action falls back to the generic play text. This
                                    // button passes 0 to its action.
                                    SideContentItem.SideContentItemPlayButton(
                                        programAsset.suggestedEpisode.episode.progressPercent ?: 0,
                                        programAsset.suggestedEpisode.humanCallToAction
                                            ?: activity.getString(R.string.general__play_cta),
                                    ).apply {
                                        onClick = SuggestedEpisodePlayAction(activity,
                                            programAsset.suggestedEpisode,
                                            0)
                                    }
                                } else null,
                                if (programAsset.isLive && programAsset.suggestedEpisode != null && programAsset.suggestedEpisode.episode != null
                                    && programAsset.suggestedEpisode.episode.progressPercent != null && programAsset.suggestedEpisode.episode.progressPercent > 1
                                ) {
                                    // Start-over needs episode progress strictly above 1, so
                                    // progress of 0 or 1 shows only the play button, while 40
                                    // shows both. This button passes 1 to its action.
                                    SideContentItem.SideContentItemButton(
                                        icon = R.drawable.ic_cdp_startover,
                                        text = activity.getString(R.string.general__play_from_beginning)
                                    ).apply {
                                        onClick = SuggestedEpisodePlayAction(activity,
                                            programAsset.suggestedEpisode,
                                            1)
                                    }
                                } else null,
                                activity.buildInfoItem(programAsset),
                                if (programAsset.isLive && programAsset.allSeasons.isNotEmpty()) {
                                    // Offered when isLive is true and there is at least one
                                    // season; the click runs UiActionFunction with code 8 on the
                                    // asset.
                                    SideContentItem.SideContentItemButton(
                                        icon = R.drawable.ic_more_episodes,
                                        text = activity.getString(R.string.general__more_episodes)
                                    ).apply {
                                        onClick = { UiActionFunction(8, activity, programAsset).invoke() }
                                    }
                                } else null,
                                activity.buildLinksItem(programAsset),
                                activity.buildTagsItem(programAsset),
                                activity.buildTrailerItem(programAsset),
                            )
                        } else if (programAsset is MovieWithCdpContent) {
                            // Movie metadata fills every field except season count. Countries are
                            // joined by name, and the duration is null when the movie has none.
                            listOfNotNull(
                                SideContentItem.SideContentItemLabel(programAsset),
                                SideContentItem.SideContentItemTitle(programAsset.title,
                                    programAsset.images.logo?.url),
                                SideContentItem.SideContentItemMovieSeriesMetadata(
                                    parentalRating = programAsset.parentalRating,
                                    year = programAsset.productionYear,
                                    genres = programAsset.genres.joinToString(", "),
                                    country = programAsset.productionCountries.joinToString(", ") { it.name },
                                    numberOfSeasons = null,
                                    duration = programAsset.duration?.value,
                                ),
                                SideContentItem.SideContentItemTextPrimary(programAsset.synopsis.text),
                                CdpActivity.buildSynopsisItem(programAsset),
                                programAsset.credits.actors
                                    .joinToString(", ")
                                    .takeIf { it.isNotBlank() }
                                    ?.let {
                                        // Actor names are joined with commas; an empty list joins
                                        // to a blank string, which takeIf turns into null, so no
                                        // participants item appears.
                                        SideContentItem.SideContentItemTextWithSubtitle(
                                            title = activity.getString(R.string.program_details__participators),
                                            text = it,
                                        )
                                    },
                                programAsset.playableUntil?.let {
                                    // The availability line appears only when playableUntil is
                                    // set, using its readable date.
                                    SideContentItem.SideContentItemTextSecondary(activity.getString(R.string.general__available_until,
                                        it.readableDate))
                                },
                                activity.buildCreditsItem(programAsset),
                                if (programAsset.isLive) {
                                    // The movie play button passes 1 to CdpPlayButtonAction, while
                                    // the start-over button below passes 0.
                                    SideContentItem.SideContentItemPlayButton(
                                        programAsset.progressPercent ?: 0,
                                        programAsset.humanCallToAction
                                            ?: activity.getString(R.string.general__play_cta),
                                    ).apply {
                                        onClick =
                                            CdpPlayButtonAction(activity, programAsset, 1)
                                    }
                                } else null,
                                if (programAsset.isLive && programAsset.progressPercent != null && programAsset.progressPercent > 1) {
                                    // Same threshold as for series: progress must be known and
                                    // above 1 for start-over to appear.
                                    SideContentItem.SideContentItemButton(
                                        icon = R.drawable.ic_cdp_startover,
                                        text = activity.getString(R.string.general__play_from_beginning)
                                    ).apply {
                                        onClick =
                                            CdpPlayButtonAction(activity, programAsset, 0)
                                    }
                                } else null,
                                activity.buildInfoItem(programAsset),
                                activity.buildLinksItem(programAsset),
                                activity.buildTagsItem(programAsset),
                                activity.buildTrailerItem(programAsset),
                            )
                        } else if (programAsset is SportEventWithCdpContent) {
                            // Sport events get no logo in the title and use league, round, arena
                            // and the event's playableFrom as metadata.
                            listOfNotNull(
                                SideContentItem.SideContentItemLabel(programAsset),
                                SideContentItem.SideContentItemTitle(programAsset.title, null),
                                SideContentItem.SideContentItemSportEventMetadata(
                                    league = programAsset.league,
                                    round = programAsset.round,
                                    arena = programAsset.arena,
                                    playableFrom = programAsset.sportEvent.playableFrom,
                                ),
                                SideContentItem.SideContentItemTextPrimary(programAsset.synopsis.text),
                                CdpActivity.buildSynopsisItem(programAsset),
                                programAsset.sportEvent.commentators?.let {
                                    // Commentators and studio are optional; each item is added
                                    // only when its value is present.
                                    SideContentItem.SideContentItemCommentators(it)
                                },
                                programAsset.sportEvent.studio?.let {
                                    SideContentItem.SideContentItemTextWithSubtitle(
                                        title = activity.getString(R.string.program_details__participators),
                                        text = it,
                                    )
                                },
                                programAsset.sportEvent.playableUntil?.let {
                                    SideContentItem.SideContentItemTextSecondary(activity.getString(R.string.general__available_until,
                                        it.readableDate))
                                },
                                activity.buildCreditsItem(programAsset),
                                if (programAsset.isLive) {
                                    // Same fallbacks as the movie button: progress 0 when unknown,
                                    // generic play text when the event has no call-to-action. This
                                    // button passes 0.
                                    SideContentItem.SideContentItemPlayButton(
                                        programAsset.progressPercent ?: 0,
                                        programAsset.sportEvent.humanCallToAction
                                            ?: activity.getString(R.string.general__play_cta),
                                    ).apply {
                                        onClick =
                                            SportEventPlayAction(activity, programAsset, 0)
                                    }
                                } else null,
                                if (programAsset.isLive && programAsset.sportEvent.isStartOverEnabled && (programAsset.isAvailableAt(
                                        DeferredValue(23) as () -> Calendar) || programAsset.progressPercent != null && programAsset.progressPercent > 1)
                                ) {
                                    // Requires isLive and start-over enabled on the event. Because
                                    // && binds tighter than ||, it also needs either isAvailableAt
                                    // to hold for the calendar supplied by DeferredValue(23), or
                                    // known progress above 1.
                                    SideContentItem.SideContentItemButton(
                                        icon = R.drawable.ic_cdp_startover,
                                        text = activity.getString(R.string.general__play_from_beginning)
                                    ).apply {
                                        onClick =
                                            SportEventPlayAction(activity, programAsset, 1)
                                    }
                                } else null,
                            )
                        } else {
                            // Any other asset class aborts the whole Success handling here, before
                            // the side content, background, trailer or resume steps run.
                            throw UnsupportedOperationException("Unsupported program asset ${programAsset.id}")
                        }

                        // The built list replaces the side panel's items in the order built above.
                        activity.binding.sideContent.setContentItems(sideContentItems)

                        val mainImage = programAsset.images.main16x9
                        // The background is set only while the view has no drawable, so later
                        // Success emissions keep the image already shown. If there is no main
                        // image, the drawable is explicitly set to null.
                        if (activity.binding.backgroundImage.drawable == null) {
                            // The image is cleared when there is no main image
                            mainImage?.also {
                                // The previous blur-hash wrapper is cleared before its replacement
                                // is stored, so the activity holds only one at a time.
                                activity.blurHashWrapper?.clear()
                                activity.blurHashWrapper =
                                    ImageRender.decodeBlurHash(activity,
                                        activity.binding.backgroundImage,
                                        blurHashUrl = mainImage.url,
                                        blurHashSpecs = ImageRender.BlurHashSpecs(mainImage.blurHash,
                                            blurHashFactor = 6))
                                // The ambience colour is applied only when the image provides one.
                                mainImage.backgroundColor?.let {
                                    // Color.parseColor throws IllegalArgumentException if the
                                    // string is not a colour it can parse.
                                    activity.colorViewModel.postColor(Color.parseColor(it))
                                }
                            } ?: activity.binding.backgroundImage.setImageDrawable(null)
                        }

                        // Only an asset with a season id reaches the player, which is called with
                        // that id and false.
                        programAsset.seasonId?.let {
                            Timber.Forest.d("start trailer: $it")
                            activity.playerController.play(it, false)
                        }
                        // The progress bar is hidden only after the list, background and player
                        // calls above have finished without throwing.
                        activity.binding.progressBar.setVisible(false)

                        // The flag is cleared before playing, so a later Success emission does not
                        // resume playback again. A series plays its suggested episode's episode if
                        // there is one; any other PlayableAsset plays itself. autoPlay == true
                        // treats a null flag as false.
                        if (activity.resumeAfterLogin) {
                            activity.resumeAfterLogin = false
                            if (programAsset is SeriesWithCdpContent) {
                                programAsset.suggestedEpisode?.episode?.let {
                                    activity.playContent(it, activity.autoPlay == true)
                                }
                            } else if (programAsset is PlayableAsset) {
                                activity.playContent(programAsset, activity.autoPlay == true)
                            }
                        }
                    }
                    else -> throw NoWhenBranchMatchedException()
                }
            }
            else -> {
                // A null event is ignored and leaves the current bar colours in place.
                val event = value as ColorEvent?
                event?.let {
                    // A running animation is cancelled first, so only one animator writes the bar
                    // colours at a time.
                    activity.colorAnimator?.cancel()
                    // The animation runs from the previous ambience colour, or from the theme
                    // background colour when there is none, to the new ambience colour.
                    activity.colorAnimator = ValueAnimator.ofObject(ArgbEvaluator(),
                        event.previous?.toAmbienceColor
                            ?: ContextCompat.getColor(activity, R.color.background),
                        event.toAmbienceColor)
                    activity.colorAnimator?.apply {
                        // Uses the platform's short animation time, converted from Int to the Long
                        // that duration expects.
                        duration =
                            activity.resources.getInteger(android.R.integer.config_shortAnimTime)
                                .toLong()
                        addUpdateListener {
                            // Each frame writes the same interpolated ARGB value to both the
                            // status bar and the navigation bar.
                            val animatedValue = it.getAnimatedValue() as Int
                            activity.window.statusBarColor = animatedValue
                            activity.window.navigationBarColor = animatedValue
                        }
                        start()
                    }
                }
            }
        }
    }
}
