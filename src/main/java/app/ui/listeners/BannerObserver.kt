/*
 * Binds LiveData emissions in one of two roles chosen by kind. With kind 0 it takes a BannerData
 * emission and wires the clicks, layout, colors, texts and logo of the consent banner held by a
 * BannerDialogFragment. With any other kind it takes a LifecycleOwner emission and attaches a
 * lifecycle observer built around a FragmentViewBindingDelegate. For the banner, most colors are
 * read again from the view model's current bannerData value rather than from the emitted object.
 * Each color goes through a fallback chain in which a non-empty element-specific color wins over a
 * banner-wide one. The "one_third" layout type switches between a compact top bar and the full
 * title and logo header, so several steps test the same flag.
 */
package app.ui.listeners

import android.content.SharedPreferences
import android.graphics.Color
import android.view.View
import android.widget.RelativeLayout
import androidx.core.view.ViewCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.bumptech.glide.Glide
import com.onetrust.otpublishers.headless.Internal.Log.OTLogger
import com.onetrust.otpublishers.headless.UI.Helper.FragmentViewBindingDelegate
import com.onetrust.otpublishers.headless.UI.Helper.`FragmentViewBindingDelegate$1$viewLifecycleOwnerLiveDataObserver$1$1`
import consent.sdk.core.internal.common.StringUtils
import consent.sdk.core.internal.common.network.NetworkUtils
import consent.sdk.core.internal.common.preferences.ProfilePreferences
import consent.sdk.core.internal.common.view.ButtonStyler
import app.consent.banner.BannerDialogFragment
import consent.sdk.core.internal.ui.helper.BannerViewHelper
import consent.sdk.core.internal.ui.helper.LinkAccessibilityDelegate
import consent.sdk.core.internal.ui.helper.LogoUrlTarget
import consent.sdk.core.internal.ui.model.BannerData
import fi.welnevik.R
import handlers.ActionClickListener
import java.util.regex.Pattern

/**
 * target and kind must agree: kind 0 needs a BannerDialogFragment and every other kind needs a
 * FragmentViewBindingDelegate. A mismatch fails at the cast inside onChanged, not at construction.
 */
class BannerObserver(val target: Any, val kind: Int) : Observer<Any?> {

    /**
     * The runtime type of t depends on kind. It must be a non-null BannerData for kind 0 and a
     * nullable LifecycleOwner otherwise. Any other value makes the casts below throw.
     */
    override fun onChanged(t: Any?) {
        when (kind) {
            0 -> {
                val dialog = target as BannerDialogFragment
                val data = t as BannerData

                val uiProperty = data.uiProperty
                // getBinding2 is called again before each section instead of reusing this local.
                // All of these calls are expected to return the same view binding of the dialog.
                val binding = dialog.getBinding2()

                // Each BannerClickListener gets its own index, 0 to 8, together with the dialog.
                // The index selects the action inside the listener, so swapping two numbers swaps
                // what those controls do.
                binding.btnAccept.setOnClickListener(BannerClickListener(dialog, 0))
                binding.btnReject.setOnClickListener(BannerClickListener(dialog, 1))
                binding.btnSettings.setOnClickListener(BannerClickListener(dialog, 2))
                binding.vendorListLink.setOnClickListener(BannerClickListener(dialog, 3))
                binding.btnMoreInfo.setOnClickListener(BannerClickListener(dialog, 4))
                // The policy link is the one control routed to ActionClickListener rather than
                // BannerClickListener. It passes action code 7 and the current uiProperty, so it
                // acts on the configuration of this emission.
                binding.policyLink.setOnClickListener(ActionClickListener(7, dialog, uiProperty))
                binding.smallBannerCloseIcon.setOnClickListener(BannerClickListener(dialog, 5))
                binding.closeBanner.setOnClickListener(BannerClickListener(dialog, 6))
                binding.closeBannerText.setOnClickListener(BannerClickListener(dialog, 7))
                binding.closeBannerButton.setOnClickListener(BannerClickListener(dialog, 8))

                val layoutBinding = dialog.getBinding2()
                // For "one_third" the content block is rebuilt at match_parent width and
                // wrap_content height (-1, -2). The BELOW (3) and ABOVE (2) rules pin it between
                // the small top bar and the button row, so it fills only the gap between them.
                if ("one_third" == uiProperty.layoutType) {
                    val layoutParams = RelativeLayout.LayoutParams(-1, -2)
                    layoutParams.addRule(3, layoutBinding.smallBannerTopLayout.id)
                    layoutParams.addRule(2, layoutBinding.buttonLayout.id)
                    layoutBinding.bannerContentLayout.layoutParams = layoutParams

                    val buttonLayoutPadding =
                        if (dialog.resources.configuration.orientation == 2) {
                            dialog.resources.getDimensionPixelSize(R.dimen.ot_button_layout_padding)
                        } else {
                            dialog.resources.getDimensionPixelSize(R.dimen.ot_margin_very_small)
                        }
                    val textPadding = dialog.resources.getDimensionPixelSize(R.dimen.ot_margin_text)
                    // The horizontal padding comes from ot_margin_text and the top padding is
                    // zero. Only the bottom padding depends on orientation.
                    layoutBinding.buttonLayout.setPadding(textPadding, 0, textPadding, buttonLayoutPadding)
                }

                // Visibility 0 is VISIBLE and 8 is GONE. The test reads the view model's value,
                // not data. If the view model holds no value, the safe calls yield null, the
                // comparison fails and the small bar is hidden.
                dialog.getBinding2().smallBannerTopLayout.visibility =
                    if ("one_third" == (dialog.getViewModel().bannerData.value as BannerData?)?.uiProperty?.layoutType) {
                        0
                    } else {
                        8
                    }

                if ("one_third" == uiProperty.layoutType) {
                    // This second "one_third" block styles the compact bar: its close icon and its
                    // small title.
                    val bannerCloseIcon = dialog.getBinding2().smallBannerCloseIcon
                    val colorPCShowDark = uiProperty.closeButtonProperty

                    val viewModel = dialog.getViewModel()
                    val closeData = viewModel.bannerData.value as BannerData?
                    val configuredIconColor = closeData?.uiProperty?.closeButtonProperty?.iconColor
                    // The icon color falls back from closeButtonProperty.iconColor to the
                    // banner-wide textColor. For example, iconColor "" with textColor "#000000"
                    // tints the icon "#000000". When both are empty, no color filter is set and
                    // the icon keeps its drawable colors.
                    var iconColor = if (configuredIconColor.isNullOrEmpty()) null else configuredIconColor
                    if (iconColor == null) {
                        iconColor = (viewModel.bannerData.value as BannerData?)?.textColor
                    }
                    if (!iconColor.isNullOrEmpty()) {
                        // Color.parseColor throws IllegalArgumentException for a string it cannot
                        // parse. The emptiness checks only keep null and "" away from it.
                        bannerCloseIcon.setColorFilter(Color.parseColor(iconColor))
                    }
                    // The small close icon is shown in every "one_third" layout. It carries the
                    // close button's content description, whatever showCloseButton says.
                    bannerCloseIcon.visibility = 0
                    bannerCloseIcon.contentDescription = colorPCShowDark.contentDescription

                    val colorPCHide = dialog.getBinding2().smallBannerTitle
                    val buttonProperties = uiProperty.summaryTitleTextProperty
                    // The small title is shown only when the configured visibility is exactly 0.
                    // Any other value maps to GONE.
                    colorPCHide.visibility = if (buttonProperties.visibility == 0) 0 else 8

                    val titleViewModel = dialog.getViewModel()
                    val configuredTitleColor =
                        (titleViewModel.bannerData.value as BannerData?)?.uiProperty?.summaryTitleTextProperty?.textColor
                    val titleColor = if (configuredTitleColor.isNullOrEmpty()) null else configuredTitleColor

                    // Same chain as for the icon: the title's own text color, or else the banner
                    // textColor when that one is null or empty.
                    val smallTitleColor = titleColor ?: (titleViewModel.bannerData.value as BannerData?)?.textColor

                    // Title views are styled with true and description views with false further
                    // down. The same property object drives the big title later on.
                    BannerViewHelper.applyTextStyle(colorPCHide, buttonProperties, smallTitleColor, true, dialog.otConfiguration)
                    BannerViewHelper.setFormattedText(colorPCHide, buttonProperties.text)
                }

                val topBinding = dialog.getBinding2()
                // bannerTopLayout uses the inverse test of smallBannerTopLayout. For any single
                // view model value, exactly one of the two bars is visible.
                topBinding.bannerTopLayout.visibility =
                    if ("one_third" == (dialog.getViewModel().bannerData.value as BannerData?)?.uiProperty?.layoutType) {
                        8
                    } else {
                        0
                    }

                val backgroundData = dialog.getViewModel().bannerData
                val configuredBackground = (backgroundData.value as BannerData?)?.uiProperty?.backgroundColor
                val bannerLayout = if (configuredBackground.isNullOrEmpty()) null else configuredBackground

                // The background color is uiProperty.backgroundColor when non-empty, else the
                // banner-wide backgroundColor. With neither, the layout keeps its XML background.
                val backgroundColor = bannerLayout ?: (backgroundData.value as BannerData?)?.backgroundColor
                if (!backgroundColor.isNullOrEmpty()) {
                    topBinding.bannerLayout.setBackgroundColor(Color.parseColor(backgroundColor))
                }

                val closeIconData = dialog.getViewModel().bannerData
                val configuredCloseColor = (closeIconData.value as BannerData?)?.uiProperty?.closeButtonProperty?.iconColor
                val bannerBottomLayout = if (configuredCloseColor.isNullOrEmpty()) null else configuredCloseColor

                // The full-size close icon is tinted with the same chain as the small one: close
                // button iconColor, then banner textColor.
                val closeIconColor = bannerBottomLayout ?: (closeIconData.value as BannerData?)?.textColor
                if (!StringUtils.isNullOrEmpty(closeIconColor)) {
                    // setTint acts on the drawable itself, not on the ImageView.
                    topBinding.closeBanner.drawable.setTint(Color.parseColor(closeIconColor))
                }

                val otPcLogo = uiProperty.summaryTitleDescriptionTextProperty
                val logoUrl = otPcLogo.text
                // The notice text is filled only when the property reports itself shown and has
                // non-empty text; otherwise the view is hidden. The true branch does not set
                // visibility, so the view keeps its layout default there.
                if (otPcLogo.isShown() && logoUrl != null && logoUrl.isNotEmpty()) {
                    BannerViewHelper.setFormattedText(topBinding.alertNoticeText, otPcLogo.text)
                } else {
                    topBinding.alertNoticeText.visibility = 8
                }

                val bannerPrivacyLink = uiProperty.policyLinkProperty
                // showLink is parsed with toBoolean. Only "true" in any letter case shows the
                // link; "1", "yes" or a null value hide it.
                topBinding.policyLink.visibility =
                    if (bannerPrivacyLink.showLink.toBoolean()) {
                        0
                    } else {
                        8
                    }
                // The link text is set even when the link is hidden, so a later visibility change
                // needs no extra text update.
                topBinding.policyLink.text = bannerPrivacyLink.linkTextProperty.text

                val titleBinding = dialog.getBinding2()
                // y is the full-size title, the counterpart of smallBannerTitle in the compact
                // layout.
                val y = titleBinding.bannerTitle
                val buttonProperties2 = uiProperty.summaryTitleTextProperty

                val titleViewModel = dialog.getViewModel()
                val configuredTitleColor =
                    (titleViewModel.bannerData.value as BannerData?)?.uiProperty?.summaryTitleTextProperty?.textColor
                val titleColor = if (configuredTitleColor.isNullOrEmpty()) null else configuredTitleColor

                val bannerTitleColor = titleColor ?: (titleViewModel.bannerData.value as BannerData?)?.textColor

                BannerViewHelper.applyTextStyle(y, buttonProperties2, bannerTitleColor, true, dialog.otConfiguration)

                // In "one_third" the compact bar already carries the title, so the big one is
                // removed. Otherwise the configured visibility is assigned raw, unlike the small
                // title, which maps it to 0 or 8.
                if ("one_third" == uiProperty.layoutType) {
                    y.visibility = 8
                } else {
                    val buttonProperties3 = uiProperty.summaryTitleTextProperty
                    y.visibility = buttonProperties3.visibility
                    BannerViewHelper.setFormattedText(y, buttonProperties3.text)
                }

                val allowAllToggleTextProperties = uiProperty.iabTitleTextProperty
                val iabTitleView = titleBinding.bannerIabTitle
                val iabViewModel = dialog.getViewModel()
                val configuredIabTitleColor =
                    (iabViewModel.bannerData.value as BannerData?)?.uiProperty?.iabTitleTextProperty?.textColor
                val iabTitleColor = if (configuredIabTitleColor.isNullOrEmpty()) null else configuredIabTitleColor

                // The IAB title color is its own text color, or else the banner textColor.
                val iabTitleTextColor = iabTitleColor ?: (iabViewModel.bannerData.value as BannerData?)?.textColor

                BannerViewHelper.applyTextStyle(iabTitleView, allowAllToggleTextProperties, iabTitleTextColor, true, dialog.otConfiguration)

                val iabConfig = data.iabConfig
                val iabEnabled = data.iabEnabled
                // The IAB section needs both the iabEnabled switch and a non-empty iabConfig. The
                // title also needs non-empty text of its own.
                val iabShown = iabEnabled && !iabConfig.isNullOrEmpty()
                val iabTitle = data.iabTitle
                iabTitleView.visibility = if (iabShown && iabTitle.isNotEmpty()) 0 else 8
                // The text is set even when the title is hidden.
                BannerViewHelper.setFormattedText(iabTitleView, iabTitle)

                val descriptionBinding = dialog.getBinding2()
                val confirmationTextProperties = uiProperty.summaryTitleDescriptionTextProperty
                val alertNoticeText = descriptionBinding.alertNoticeText
                val noticeViewModel = dialog.getViewModel()
                val configuredNoticeColor =
                    (noticeViewModel.bannerData.value as BannerData?)?.uiProperty?.summaryTitleDescriptionTextProperty?.textColor
                val noticeColor = if (configuredNoticeColor.isNullOrEmpty()) null else configuredNoticeColor
                val noticeTextColor = noticeColor ?: (noticeViewModel.bannerData.value as BannerData?)?.textColor
                // The notice text is styled with the description flag false. Its text was already
                // set, or the view hidden, by the check above.
                BannerViewHelper.applyTextStyle(alertNoticeText, confirmationTextProperties, noticeTextColor, false, dialog.otConfiguration)

                val iabDescriptionProperties = uiProperty.iabTitleDescriptionTextProperty
                val iabDescriptionView = descriptionBinding.bannerIabDescription
                val iabDescriptionViewModel = dialog.getViewModel()
                val configuredIabDescriptionColor =
                    (iabDescriptionViewModel.bannerData.value as BannerData?)?.uiProperty?.iabTitleDescriptionTextProperty?.textColor
                val iabDescriptionColor =
                    if (configuredIabDescriptionColor.isNullOrEmpty()) null else configuredIabDescriptionColor
                val iabDescriptionTextColor =
                    iabDescriptionColor ?: (iabDescriptionViewModel.bannerData.value as BannerData?)?.textColor
                BannerViewHelper.applyTextStyle(iabDescriptionView, iabDescriptionProperties, iabDescriptionTextColor, false, dialog.otConfiguration)
                // The description's visibility uses only iabEnabled and iabConfig. Unlike the
                // title, it is shown even when the description text below comes out empty.
                iabDescriptionView.visibility =
                    if (iabEnabled && !iabConfig.isNullOrEmpty()) {
                        0
                    } else {
                        8
                    }

                val descriptionData = dialog.getViewModel().bannerData
                val iabDescription = (descriptionData.value as BannerData?)?.iabDescription

                // A null description gives "". Text containing a markup tag gets its "\/" turned
                // back into "/", e.g. "<b>x<\/b>" becomes "<b>x</b>" and is used as is. Only when
                // the result starts with "[" or ends with "]" does it go through
                // formatDescription. Text without any tag always goes through formatDescription.
                val privacyLinkDescription: String? = if (iabDescription != null) {
                    val currentDescription = (descriptionData.value as BannerData?)?.iabDescription
                    // Flag 32 is Pattern.DOTALL, so a tag on any line of multi-line text still
                    // matches. The `?: ""` applies only if the view model value turned null after
                    // the first read.
                    if (Pattern.compile(".*\\<[^>]+>.*", 32).matcher(currentDescription ?: "").matches()) {
                        // Markup descriptions only get their escaped slashes restored unless they look like a list
                        val unescaped = (descriptionData.value as BannerData?)?.iabDescription!!.replace("\\/", "/")
                        if (unescaped.startsWith("[") || unescaped.endsWith("]")) {
                            // When the view model no longer holds a value, the description becomes
                            // null, which shows as empty text.
                            if (descriptionData.value == null) null else BannerData.formatDescription(unescaped)
                        } else {
                            unescaped
                        }
                    } else if (descriptionData.value == null) {
                        null
                    } else {
                        BannerData.formatDescription(iabDescription)
                    }
                } else {
                    ""
                }
                // The text is assigned directly, not through setFormattedText as the other texts
                // are.
                iabDescriptionView.text = privacyLinkDescription

                val linkBinding = dialog.getBinding2()
                val allowAllToggElementTextProperties = uiProperty.vendorListLinkProperty.linkTextProperty
                // The vendor list link is styled from its own link property plus the shared
                // styleProperty and the whole data object. It is visible only when its text
                // property's visibility is 0.
                BannerViewHelper.applyLinkStyle(linkBinding.vendorListLink, uiProperty.vendorListLinkProperty, data.styleProperty, data, dialog.otConfiguration)
                linkBinding.vendorListLink.text = allowAllToggElementTextProperties.text
                linkBinding.vendorListLink.visibility = if (allowAllToggElementTextProperties.visibility == 0) 0 else 8

                val policyLinkProperty = uiProperty.policyLinkProperty
                BannerViewHelper.applyLinkStyle(linkBinding.policyLink, policyLinkProperty, data.styleProperty, data, dialog.otConfiguration)

                // The policy link's accessibility label is wrapped in a LinkAccessibilityDelegate
                // and handed, together with the link view, to ViewCompat.B.
                val preferenceChar = policyLinkProperty.getAccessibilityLabel()

                linkBinding.policyLink.let {
                    ViewCompat.B(
                        it,
                        LinkAccessibilityDelegate(preferenceChar)
                    )
                }

                // The close control takes one of three forms. It is hidden when showCloseButton is
                // not "true". It is the icon when useTextButton is not "true" or the button text
                // is empty. Otherwise it is text, drawn either as a styled button or as plain
                // text, depending on showAsButton.
                val allowAllProperties = uiProperty.closeButtonProperty
                if (!allowAllProperties.showCloseButton.toBoolean()) {
                    linkBinding.closeBanner.visibility = 8
                } else if (!allowAllProperties.useTextButton.toBoolean() ||
                    allowAllProperties.buttonProperty.getText().isNullOrEmpty()
                ) {
                    // The icon form shows closeBanner and gives it the configured content
                    // description.
                    linkBinding.closeBanner.visibility = 0
                    linkBinding.closeBanner.contentDescription = allowAllProperties.contentDescription
                } else {
                    val allowAllButton = dialog.getBinding2().closeBannerButton
                    val closeButtonProperty = allowAllProperties.buttonProperty
                    // showAsButton is tested here and again, negated, further down. So exactly one
                    // of closeBannerButton and closeBannerText is filled in the text form.
                    if (closeButtonProperty.showAsButton.toBoolean()) {
                        allowAllButton.text = allowAllProperties.buttonProperty.getText()
                        allowAllButton.visibility = 0

                        val buttonViewModel = dialog.getViewModel()
                        val configuredButtonColor =
                            (buttonViewModel.bannerData.value as BannerData?)?.uiProperty?.closeButtonProperty?.buttonProperty?.backgroundColor
                        val buttonColor = if (configuredButtonColor.isNullOrEmpty()) null else configuredButtonColor

                        val buttonBackgroundColor =
                            buttonColor ?: (buttonViewModel.bannerData.value as BannerData?)?.buttonColor

                        val textViewModel = dialog.getViewModel()
                        val configuredTextColor =
                            (textViewModel.bannerData.value as BannerData?)?.uiProperty?.closeButtonProperty?.buttonProperty?.getTextColor()
                        // The button text color has three levels: the close button's text color,
                        // then closeButtonProperty.textColor, then the banner-wide
                        // buttonTextColor. Each level is skipped when null or empty.
                        var buttonTextColor = if (configuredTextColor.isNullOrEmpty()) null else configuredTextColor

                        if (buttonTextColor == null) {
                            val textData = textViewModel.bannerData
                            val closeTextColor =
                                (textData.value as BannerData?)?.uiProperty?.closeButtonProperty?.textColor
                            buttonTextColor = if (closeTextColor.isNullOrEmpty()) null else closeTextColor
                            if (buttonTextColor == null) {
                                buttonTextColor = (textData.value as BannerData?)?.buttonTextColor
                            }
                        }

                        // The button gets the resolved background and text colors plus the
                        // configured corner radius. Null colors are passed on unchanged.
                        ButtonStyler.styleButton(
                            allowAllButton,
                            closeButtonProperty,
                            buttonBackgroundColor,
                            buttonTextColor,
                            closeButtonProperty.cornerRadius,
                            dialog.otConfiguration
                        )
                    }

                    val btnRejectAll = dialog.getBinding2().closeBannerText
                    val closeTextProperty = allowAllProperties.buttonProperty
                    // The plain-text form is used when showAsButton is anything but "true",
                    // including null.
                    if (!closeTextProperty.showAsButton.toBoolean()) {
                        btnRejectAll.text = allowAllProperties.buttonProperty.getText()

                        val closeTextViewModel = dialog.getViewModel()
                        val styleColor = (closeTextViewModel.bannerData.value as BannerData?)?.styleProperty?.textColor
                        // The plain text's color chain starts at the shared
                        // styleProperty.textColor, unlike the button chain. It then falls back to
                        // closeButtonProperty.textColor and finally the banner textColor.
                        var closeTextColor = if (styleColor.isNullOrEmpty()) null else styleColor

                        if (closeTextColor == null) {
                            val closeTextData = closeTextViewModel.bannerData
                            val configuredCloseTextColor =
                                (closeTextData.value as BannerData?)?.uiProperty?.closeButtonProperty?.textColor
                            closeTextColor = if (configuredCloseTextColor.isNullOrEmpty()) null else configuredCloseTextColor
                            if (closeTextColor == null) {
                                closeTextColor = (closeTextData.value as BannerData?)?.textColor
                            }
                        }

                        if (!closeTextColor.isNullOrEmpty()) {
                            btnRejectAll.setTextColor(Color.parseColor(closeTextColor))
                        }
                        btnRejectAll.visibility = 0
                        // applyStyle runs after the text color was set.
                        BannerViewHelper.applyStyle(btnRejectAll, data.styleProperty)
                    }
                }

                val additionalBinding = dialog.getBinding2()
                val preferenceCenterProperties = uiProperty.summaryAdditionalDescriptionTextProperty
                // All three slots for the additional description are styled on every emission with
                // the view model's description color. Only the slot picked below is made visible.
                BannerViewHelper.applyTextStyle(additionalBinding.bannerAdditionalDescAfterTitle, preferenceCenterProperties, dialog.getViewModel().getDescriptionTextColor(), false, dialog.otConfiguration)
                BannerViewHelper.applyTextStyle(additionalBinding.bannerAdditionalDescAfterDesc, preferenceCenterProperties, dialog.getViewModel().getDescriptionTextColor(), false, dialog.otConfiguration)
                BannerViewHelper.applyTextStyle(additionalBinding.bannerAdditionalDescAfterDpd, preferenceCenterProperties, dialog.getViewModel().getDescriptionTextColor(), false, dialog.otConfiguration)

                val preferenceCenterProperties2 = uiProperty.summaryAdditionalDescriptionTextProperty
                val additionalText = preferenceCenterProperties2.text
                if (preferenceCenterProperties2.isShown() && !preferenceCenterProperties2.text.isNullOrEmpty()) {
                    // The placement string picks the slot. Matching is exact, so any other value,
                    // including a different letter case, picks none and the text is not shown.
                    val additionalView = when (data.additionalDescriptionPlacement) {
                        "AfterTitle" -> additionalBinding.bannerAdditionalDescAfterTitle
                        "AfterDescription" -> additionalBinding.bannerAdditionalDescAfterDesc
                        "AfterDPD" -> additionalBinding.bannerAdditionalDescAfterDpd
                        else -> null
                    }
                    if (additionalView != null) {
                        // Only the chosen slot is made visible. This code never hides the other
                        // two slots.
                        additionalView.visibility = 0
                        BannerViewHelper.setFormattedText(additionalView, additionalText)
                    }
                }

                val elements = dialog.getBinding2().bannerLogo
                // The logo view follows the same "one_third" test as the big top bar: hidden in
                // the compact layout, visible otherwise.
                elements.visibility =
                    if ("one_third" == (dialog.getViewModel().bannerData.value as BannerData?)?.uiProperty?.layoutType) {
                        8
                    } else {
                        0
                    }

                if ("one_third" != uiProperty.layoutType) {
                    val logoProperties = uiProperty.logoProperty
                    // An enabled logo has three possible sources, checked in order. In
                    // offline-data mode it uses the configured bannerLogo drawable. When the
                    // offline-data flag is set and the device is offline, it uses the same
                    // drawable. Otherwise the URL is loaded with Glide.
                    if (logoProperties.isEnabled()) {
                        val elementContext = elements.context
                        // Mode 0 is Context.MODE_PRIVATE.
                        val otOfflineProfileGroup = elementContext.getSharedPreferences(
                            "com.onetrust.otpublishers.headless.preferenceOTT_DEFAULT_USER",
                            0
                        )
                        val offlineSharedPrefs = elementContext.getSharedPreferences(
                            "com.onetrust.otpublishers.headless.preferenceOTT_DEFAULT_USER",
                            0
                        )
                        // The result of a_2.B decides the store. It is either a ProfilePreferences
                        // bound to the active profile id ("" when none is stored) or the default
                        // preferences group itself.
                        val profilePrefs: SharedPreferences =
                            if (androidx.datastore.preferences.protobuf.a_2.B(false, offlineSharedPrefs, "OT_ENABLE_MULTI_PROFILE")) {
                                val profileId = otOfflineProfileGroup.getString("OT_ACTIVE_PROFILE_ID", "")
                                ProfilePreferences(elementContext, otOfflineProfileGroup, profileId)
                            } else {
                                otOfflineProfileGroup
                            }
                        // When OTT_LOAD_OFFLINE_DATA is absent, it counts as false, so the code
                        // takes the network branch below.
                        if (profilePrefs.getBoolean("OTT_LOAD_OFFLINE_DATA", false)) {
                            val configuration = dialog.otConfiguration
                            // Without a configured bannerLogo, the image view is left as it is.
                            if (configuration != null && configuration.bannerLogo != null) {
                                elements.setImageDrawable(dialog.otConfiguration!!.bannerLogo)
                            }
                        } else {
                            val offlineDataContext = elements.context
                            val offlineDataGroup = offlineDataContext.getSharedPreferences(
                                "com.onetrust.otpublishers.headless.preferenceOTT_DEFAULT_USER",
                                0
                            )
                            val siteVersionPrefs: SharedPreferences =
                                if (androidx.datastore.preferences.protobuf.a_2.B(
                                        false,
                                        offlineDataContext.getSharedPreferences(
                                            "com.onetrust.otpublishers.headless.preferenceOTT_DEFAULT_USER",
                                            0
                                        ),
                                        "OT_ENABLE_MULTI_PROFILE"
                                    )
                                ) {
                                    val profileId = offlineDataGroup.getString("OT_ACTIVE_PROFILE_ID", "")
                                    ProfilePreferences(offlineDataContext, offlineDataGroup, profileId)
                                } else {
                                    offlineDataGroup
                                }
                            // Both conditions are required. With the offline flag set but a
                            // network connection present, the logo still comes from the URL.
                            if (siteVersionPrefs.getBoolean("OTT_OFFLINE_DATA_SET_FLAG", false) &&
                                !NetworkUtils.isConnected(elements.context)
                            ) {
                                val configuration = dialog.otConfiguration
                                if (configuration != null && configuration.bannerLogo != null) {
                                    OTLogger.a(3, "OTSDKBanner", "Loading offline set logo for Banner.")
                                    elements.setImageDrawable(dialog.otConfiguration!!.bannerLogo)
                                }
                            } else {
                                val logoUrl2 = logoProperties.getUrl()
                                val logoTarget = LogoUrlTarget(logoUrl2)
                                // The request is tied to the image view and its lifecycle. It
                                // passes the ic_ot drawable and a LogoUrlTarget built from the
                                // same URL.
                                Glide.with(elements)
                                    .load(logoUrl2)
                                    .j()
                                    .i(R.drawable.ic_ot)
                                    .K(logoTarget)
                                    .y(10000)
                                    .into(elements)
                            }
                        }
                    } else {
                        // A disabled logo collapses to wrap_content height (-2) and is removed
                        // from layout.
                        elements.layoutParams.height = -2
                        elements.visibility = View.GONE
                    }
                }
                // The action buttons are styled last, after every other view of the banner is
                // configured.
                dialog.applyButtonProperties(data, uiProperty, data.styleProperty)
            }
            else -> {
                // Every kind other than 0 ends here.
                val fvbDelegate = target as FragmentViewBindingDelegate<*>
                // A null emission is ignored. Each non-null owner gets a fresh observer built with
                // the delegate, added to its lifecycle.
                val fragmentOvm = t as LifecycleOwner?
                if (fragmentOvm != null) {
                    fragmentOvm.lifecycle.addObserver(
                        `FragmentViewBindingDelegate$1$viewLifecycleOwnerLiveDataObserver$1$1`(fvbDelegate)
                    )
                }
            }
        }
    }
}
