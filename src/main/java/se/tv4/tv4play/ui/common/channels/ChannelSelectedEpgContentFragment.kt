/*
 * Shows the details of one selected EPG item on a channel screen and offers actions for it.
 * bindConfig fills the view from a ChannelMoreInfoConfig: the hero image and logo, the texts, a
 * row of tag chips made of an age rating and extra info strings, the share, play and CDP buttons,
 * and an upsell banner. Each button's listener passes its option config to a private handler,
 * which opens the CDP, starts the player, opens a share chooser or shows an upsell dialog. The
 * views exist only between onCreateView and onDestroyView, and bindConfig does nothing outside
 * that window. Because bindConfig can run again on the same view, every element it may show is
 * also hidden or removed when the new config lacks it.
 */
package se.tv4.tv4play.ui.common.channels

import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import fi.welnevik.R
import org.koin.android.ext.android.inject
import se.tv4.tv4play.api.storage.UserStore
import se.tv4.tv4play.domain.model.config.UrlConfig
import se.tv4.tv4play.services.image.trasforms.RoundedCornersTransformation
import se.tv4.tv4play.ui.common.player.PlayerLauncher
import se.tv4.tv4play.ui.common.util.ImageRender
import se.tv4.tv4play.ui.common.widgets.parentalrating.applyAgeRule
import se.tv4.tv4play.ui.common.widgets.view.hide
import se.tv4.tv4play.ui.common.widgets.view.show
import se.tv4.tv4play.ui.common.widgets.view.setVisible
import se.tv4.tv4play.ui.mobile.cdp.CdpLauncher
import se.tv4.tv4play.ui.mobile.upsell.UpsellMessageFragment
import se.tv4.tv4playtab.databinding.FragmentChannelSelectedEpgContentBinding
import se.tv4.tv4play.domain.model.content.page.PagePanelSource

class ChannelSelectedEpgContentFragment() : Fragment() {
    /**
     * Set in onCreateView and cleared in onDestroyView. The null state turns bindConfig into a
     * no-op.
     */
    private var binding: FragmentChannelSelectedEpgContentBinding? = null

    private val userStore: UserStore by inject()
    internal val playerLauncher: PlayerLauncher by inject()
    internal val urlConfig: UrlConfig by inject()

    // Ids of the tag views added to the tag flow on the last bind
    private val tagViewIds = ArrayList<Int>()

    private val fallbackDrawable: Drawable by lazy {
        AppCompatResources.getDrawable(
            requireContext(),
            R.drawable.fallback
        )!!
    }

    /** Side of the square play icons (ChannelEpgDrawableProvider kind 0). */
    internal val playIconSize: Int by lazy { ChannelEpgDrawableProvider(this, 0)() as Int }

    /**
     * Loaded on first use through requireContext(), so the first play bind must happen while the
     * fragment is attached. The !! makes a missing resource throw.
     */
    private val playDrawable: Drawable by lazy {
        AppCompatResources.getDrawable(
            requireContext(),
            R.drawable.ic_play_circle_outline_white_24dp
        )!!
    }

    private val blockedDrawable: Drawable by lazy {
        AppCompatResources.getDrawable(
            requireContext(),
            R.drawable.ic_block_white_24dp
        )!!
    }

    fun bindConfig(config: ChannelMoreInfoConfig) {
        binding?.apply {
            config.images.let { imagesConfig ->
                val imageUrl = imagesConfig.imageUrl
                // Without a URL, the fallback resource is set directly and nothing is loaded
                // remotely.
                if (imageUrl != null) {
                    ImageRender.loadRoundedCorners(
                        context = requireContext(),
                        view = image,
                        url = imageUrl,
                        placeholderParameters = root.context.getDrawable(R.drawable.fallback),
                        cornerRadius = R.dimen.corner_radius_normal,
                        cornerType = RoundedCornersTransformation.CornerType.TOP
                    )
                } else {
                    image.setImageResource(R.drawable.fallback)
                }
                // logo is nullable in the binding, so the logo load is skipped when the inflated
                // layout has no such view.
                logo?.let { logoImage ->
                    ImageRender.loadImage(
                        context = requireContext(),
                        imageView = logoImage,
                        url = imagesConfig.logoUrl,
                        resize = true,
                    )
                }
            }
            config.texts.let { textsConfig ->
                title.text = textsConfig.title
                description.text = textsConfig.synopsis
                airTime.text = textsConfig.timeIndication

                // The rating view is taken out of the flow first so that it is referenced at most
                // once after a rebind. It is added back only when there is a rating, which also
                // keeps it ahead of the info chips.
                tagFlow.removeView(metadataRating)
                // The chips from the last bind are dropped both from the flow's references and
                // from the container itself. Otherwise they would pile up on each rebind.
                tagViewIds.forEach { id ->
                    tagFlow.removeView(tagContainer?.findViewById<View>(id))
                    tagContainer?.removeView(tagContainer?.findViewById(id))
                }
                tagViewIds.clear()
                // With rating null, the view is hidden and stays out of the flow. With any rating,
                // the age rule is applied and the view rejoins the flow.
                when (val rating = config.rating) {
                    null -> metadataRating.hide()
                    else -> {
                        metadataRating.applyAgeRule(rating)
                        tagFlow.addView(metadataRating)
                    }
                }
                textsConfig.additionalInfo.forEach {
                    // Each extra info string becomes its own chip with a generated id. It is added
                    // to the container before the flow references it by that id.
                    val tag = TextView(requireContext())
                    tag.layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT)
                    tag.setTextAppearance(R.style.CdpHeaderMetaData)
                    tag.text = it
                    tag.id = View.generateViewId()
                    tagViewIds.add(tag.id)

                    tagContainer.addView(tag)
                    tagFlow.addView(tag)
                }
                // For example, no rating and an empty additionalInfo hide the whole flow, while a
                // rating alone keeps it visible.
                tagFlow.setVisible(metadataRating.isVisible || tagViewIds.isNotEmpty())
            }
            config.options.let { options ->
                buttonFlow?.setVisible(options.share != null || options.openCdp != null || options.play != null)

                // When share is absent, or the share button does not exist in this layout, the
                // button is hidden. This undoes a share button shown by an earlier bind.
                options.share?.also { shareTarget ->
                    shareButton?.apply {
                        show()
                        setOnClickListener { view -> onShareClick(view, shareTarget) }
                    } ?: shareButton?.hide()
                } ?: shareButton?.hide()

                // The icon and the enabled state both follow isPlayable, so a blocked item shows
                // the block icon on a disabled button.
                options.play?.also { playTarget ->
                    playButton.show()
                    playButton.setCompoundDrawablesRelativeWithIntrinsicBounds(
                        if (playTarget.isPlayable) playDrawable else blockedDrawable,
                        null,
                        null,
                        null
                    )
                    playButton.text = playTarget.text
                    playButton.setOnClickListener { view -> onPlayClick(view, playTarget) }
                    playButton.isEnabled = playTarget.isPlayable
                } ?: playButton.hide()

                options.openCdp?.also { cdpTarget ->
                    cdpButton.show()
                    cdpButton.setOnClickListener { view -> onCdpClick(view, cdpTarget) }
                } ?: cdpButton.hide()

                // Texts are updated only when an upsell exists. The banner's visibility is settled
                // for both cases below.
                options.upsell?.also { upsell ->
                    // The text was chosen by login state when the config was built.
                    upsellText.text = upsell.text
                    upsellCta?.text = upsell.buttonText
                    upsellCta?.setOnClickListener { view -> onUpsellClick(view, upsell) }
                }

                upsellBanner.setVisible(options.upsell != null)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // attachToParent is false because the fragment manager attaches the returned root itself.
        binding = FragmentChannelSelectedEpgContentBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding stops the fragment from holding views after they are destroyed.
        binding = null
    }

    private fun onCdpClick(view: View, content: ChannelMoreInfoConfig.OptionsConfig.OpenCdpOptionConfig) {
        CdpLauncher.launch(view.context, content.id)
    }

    private fun onPlayClick(view: View, content: ChannelMoreInfoConfig.OptionsConfig.PlayOptionConfig) {
        // This re-checks isPlayable even though the button is disabled when playback is not
        // allowed.
        if (content.isPlayable)
            // Playback starts automatically and is tagged with the fixed channels tableau panel
            // source.
            playerLauncher.launch(view.context, content.id, isAutoStarted = true, pagePanelSource = PagePanelSource.fromPath("/channels/tableau"))
    }

    private fun onShareClick(view: View, content: ChannelMoreInfoConfig.OptionsConfig.ShareOptionConfig) {
        // The message fills the share template with the title and the play URL built for the item
        // id with the "SE" argument.
        val sharableMessage = view.resources.getString(
            R.string.showpage_share_template,
            content.title,
            urlConfig.getPlayUrl(content.id, "SE")
        )
        // A plain-text ACTION_SEND wrapped in a chooser lets the user pick the target app. The
        // subject is left empty.
        val sendIntent = Intent(Intent.ACTION_SEND)
        sendIntent.type = "text/plain"
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "")
        sendIntent.putExtra(Intent.EXTRA_TEXT, sharableMessage)
        startActivity(Intent.createChooser(sendIntent, view.resources.getString(R.string.make_choice)))
    }

    private fun onUpsellClick(
        view: View,
        content: ChannelMoreInfoConfig.OptionsConfig.UpsellOptionConfig,
    ) {
        // An upsell message already shown under this tag is reused rather than stacked.
        val upsellFragment = childFragmentManager.findFragmentByTag("UpsellMessageFragment") as UpsellMessageFragment?
            ?: UpsellMessageFragment.newInstance(content.alternateText, content.alternateTextParam)
        // The isAdded check keeps a reused dialog from being shown a second time.
        if (!upsellFragment.isAdded) {
            upsellFragment.show(childFragmentManager, "UpsellMessageFragment")
        }
    }

    companion object {
        const val DEFAULT_INDEX = 0
    }
}
