/*
 * Builds the two steps of a carousel transition as callbacks that receive a ConstraintSet. A type
 * 0 step lays out the item rows and places the header and background according to the current
 * panel type. It then sets each list's visibility and applies the set with animation, passing a
 * ConstraintSetEndCallback that later hands the same set to a type 1 step. The type 1 step runs
 * the supplied end callback, shows the header and applies the set again, this time ending with
 * ContextMenuResultCallback(5).
 */
package se.tv4.tv4play.ui.tv.page

import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintSet
import androidx.recyclerview.widget.GridLayoutManager
import se.tv4.tv4play.ui.common.page.models.ContentPageItem
import se.tv4.tv4play.ui.tv.contextmenu.ContextMenuResultCallback

/**
 * Applies constraint changes of a carousel transition.
 *
 * Type 0 lays out the header, background and lists and then chains a type 1 step;
 * type 1 runs the end callback and shows the header view again.
 */
class CarouselTransitionStep private constructor(
    private val type: Int,
    private val onMovingAndVisibilityAnimationEnd: () -> Unit,
    private val carousel: ContentPageCarousel,
) : (ConstraintSet) -> Unit {

    /**
     * Type 0 does not run onAnimationEnd itself; it forwards it to the type 1 step that the first
     * apply's end callback invokes.
     */
    constructor(carousel: ContentPageCarousel, onAnimationEnd: () -> Unit) : this (0, onAnimationEnd, carousel)
    /**
     * Both constructors take the same two types, so only the argument order, callback first,
     * selects type 1.
     */
    constructor(onMovingAndVisibilityAnimationEnd: () -> Unit, carousel: ContentPageCarousel) : this (1, onMovingAndVisibilityAnimationEnd, carousel)

    override fun invoke(set: ConstraintSet) {
        when (type) {
            0 -> {
                // Built before any constraints change so that it can be wrapped in the end
                // callback of the apply below.
                val beforeHorizontalTransition = CarouselTransitionStep(
                    onMovingAndVisibilityAnimationEnd,
                    carousel
                )
                with(carousel) {
                    set.setPreviousItemLayout()
                    set.setMainItemLayout()
                    set.setPreviewItemLayout()
                    set.setBufferItemLayout()

                    val refs = listViews
                    // Indices 0 to 3 are all read below, so listViews must hold at least four
                    // entries.
                    val mainListRef = refs[1]
                    val previewListRef = refs[2]

                    // attach the header view depending on the current panel type
                    val currentPanelType = pages.peek()?.type
                    // When pages is empty, peek gives null and the else branch applies.
                    if (currentPanelType == ContentPageItem.ItemType.SINGLE_PANEL_ASSET ||
                        currentPanelType == ContentPageItem.ItemType.SINGLE_PANEL_TOP_ASSET ||
                        currentPanelType == ContentPageItem.ItemType.THEME_PANEL
                    ) {
                        // For single-asset and theme panels the header loses its top constraint
                        // and is anchored by its bottom to the top of the preview list (refs[2]).
                        set.clear(externalHeaderView.id, ConstraintSet.TOP)
                        set.connect(
                            externalHeaderView.id,
                            ConstraintSet.BOTTOM,
                            previewListRef.id,
                            ConstraintSet.TOP
                        )
                    } else {
                        // Other panel types pin the header between the parent top and the main
                        // list (refs[1]).
                        set.connect(
                            externalHeaderView.id,
                            ConstraintSet.TOP,
                            ConstraintSet.PARENT_ID,
                            ConstraintSet.TOP
                        )
                        set.connect(
                            externalHeaderView.id,
                            ConstraintSet.BOTTOM,
                            mainListRef.id,
                            ConstraintSet.TOP
                        )
                    }

                    // clear the background image and attach it to one of the guidelines
                    val backgroundHeader = externalBackgroundView
                    if (backgroundHeader is ImageView) {
                        // Resource id 0 removes the current drawable; a background view that is
                        // not an ImageView keeps its content.
                        backgroundHeader.setImageResource(0)
                    }
                    if (currentPanelType == ContentPageItem.ItemType.SINGLE_PANEL_ASSET ||
                        currentPanelType == ContentPageItem.ItemType.SINGLE_PANEL_TOP_ASSET ||
                        currentPanelType == ContentPageItem.ItemType.THEME_PANEL
                    ) {
                        // Same panel-type test as for the header: the background starts at the
                        // full-screen guideline for single-asset and theme panels, otherwise at
                        // the partial-screen one.
                        set.connect(
                            backgroundHeader.id,
                            ConstraintSet.START,
                            fullScreenBgImageGuideline.id,
                            ConstraintSet.END
                        )
                    } else {
                        set.connect(
                            backgroundHeader.id,
                            ConstraintSet.START,
                            partialScreenBgImageGuideline.id,
                            ConstraintSet.END
                        )
                    }

                    // show the first list
                    val previousListId = refs[0]
                    set.setVisibility(previousListId.id, ConstraintSet.VISIBLE)

                    // the second list stays invisible behind single asset and theme panels
                    if (pages.size > 0) {
                        val mainListId = refs[1]
                        val visibility = when (pages[0].type) {
                            ContentPageItem.ItemType.SINGLE_PANEL_ASSET,
                            ContentPageItem.ItemType.SINGLE_PANEL_TOP_ASSET,
                            ContentPageItem.ItemType.THEME_PANEL -> ConstraintSet.INVISIBLE
                            else -> ConstraintSet.VISIBLE
                        }
                        set.setVisibility(mainListId.id, visibility)
                    }

                    // hide the third list when the second one is a grid
                    val previewListId = refs[2]
                    val pl = mainListRef.view.layoutManager
                    // A GridLayoutManager on the main list makes the preview list GONE, so it
                    // takes no layout space, rather than INVISIBLE.
                    if (pl is GridLayoutManager) {
                        set.setVisibility(previewListId.id, ConstraintSet.GONE)
                    } else {
                        set.setVisibility(previewListId.id, ConstraintSet.VISIBLE)
                    }

                    // the buffer list stays invisible
                    val bufferListId = refs[3]
                    // INVISIBLE, unlike GONE, keeps the buffer list's space in the layout while it
                    // is not shown.
                    set.setVisibility(bufferListId.id, ConstraintSet.INVISIBLE)

                    // When the animation ends, ConstraintSetEndCallback passes this same set to
                    // the type 1 step, so its header change builds on these constraints; the
                    // trailing 1 is not read by that class.
                    set.animatedApplyConstraintSetToParent(
                        ConstraintSetEndCallback(beforeHorizontalTransition, set, 1)
                    )
                }
            }
            else -> {
                // The end callback runs before the header is shown and before the second apply
                // starts.
                onMovingAndVisibilityAnimationEnd()
                // Receives the set when the second animated apply ends.
                val beforeMovingTransition = ContextMenuResultCallback(5)
                with(carousel) {
                    // show the header view again
                    set.setVisibility(externalHeaderView.id, ConstraintSet.VISIBLE)

                    set.animatedApplyConstraintSetToParent(
                        ConstraintSetEndCallback(beforeMovingTransition, set, 2)
                    )
                }
            }
        }
    }
}
