/*
 * Shows a consent banner as a bottom sheet. Its text, buttons and links come from a banner JSON
 * object supplied by viewModel.headlessSdk and from UI-theme settings read through ConfigParser.
 * onCreate may set a theme and onCreateView inflates the layout. onViewCreated then builds a
 * BannerUIProperty by parsing the "bannerTheme" config, merging it with factory defaults and
 * banner text, and it posts a BannerData to viewModel.bannerUiData and observes viewModel.events.
 * bindUiProperties styles the buttons from both its arguments and the posted bannerUiData, so it
 * needs that value posted to get the configured colors. When the dialog shows, and on each
 * configuration change, adjustSheetHeight sizes the sheet from the window height and the
 * configured height ratio.
 */
package app.consent.banner

import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Size
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.widget.FrameLayout
import androidx.fragment.app.viewModels
import app.consent.NavigationCallback
import app.consent.data.BannerData
import app.consent.model.BannerPropertyFactory
import app.consent.model.BannerText
import app.consent.model.BannerUIProperty
import app.consent.model.CloseButtonProperty
import app.consent.model.ConfigParser
import app.consent.model.LinkStyleProperty
import app.consent.model.PropertyMerger
import app.consent.style.BannerViewHelper
import app.consent.ui.ConsentEventBus
import app.consent.util.FilterUiHelper
import app.consent.viewmodel.BannerViewModel
import app.core.CommonUtils
import app.core.callback.ConsentCallback
import app.core.callback.ConsentEvent
import app.core.storage.ProfilePreferences
import app.core.storage.ProfileStorage
import app.core.styling.ButtonStyler
import app.databinding.BannerBinding
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.onetrust.otpublishers.headless.Internal.Log.OTLogger
import com.onetrust.otpublishers.headless.Public.DataModel.OTConfiguration
import com.onetrust.otpublishers.headless.Public.OTUIDisplayReason.OTUIDisplayReason
import com.onetrust.otpublishers.headless.UI.Helper.FragmentViewBindingDelegate
import fi.welnevik.R
import app.ui.listeners.BannerObserver
import org.json.JSONObject

/**
 * Serves as the NavigationCallback of the preference-center and vendor-list fragments it creates,
 * so their navigation requests come back to handleNavigation.
 */
class BannerDialogFragment : BottomSheetDialogFragment(), NavigationCallback {

    /**
     * Created by FragmentViewBindingDelegate with BannerBinding::bind; bindUiProperties reaches
     * every banner view through it.
     */
    val binding: BannerBinding by FragmentViewBindingDelegate(this, BannerBinding::bind)
    /**
     * Scoped to this fragment through viewModels; the factory calls requireActivity(), so the
     * first access must happen while the fragment is attached. It holds headlessSdk,
     * sharedPreferences, bannerUiData and events, which are used throughout.
     */
    val viewModel: BannerViewModel by viewModels {
        BannerViewModel.Factory(requireActivity().application)
    }

    /**
     * Passed to every ConsentEventBus.sendEvent call and to each child fragment; Y() sets it back
     * to null.
     */
    @JvmField
    var eventListener: ConsentCallback? = null
    /**
     * Passed to ButtonStyler, getUiMode and the child fragments; it may stay null.
     */
    @JvmField
    var otConfig: OTConfiguration? = null
    /**
     * Null until onViewCreated runs; replaced by onViewCreated and by handleNavigation(3).
     */
    @JvmField
    var vendorListFragment: SearchActivityFragment? = null
    /**
     * lateinit: assigned in onViewCreated or handleNavigation(2). Reading it before either has
     * run, as showPreferenceCenter does, throws UninitializedPropertyAccessException.
     */
    lateinit var preferenceCenterFragment: PreferenceCenterFragment
    @JvmField
    val uiUtils = ConsentEventBus()
    /**
     * Rebuilt by adjustSheetHeight from the design_bottom_sheet view each time that view is found.
     */
    @JvmField
    var bottomSheetBehavior: BottomSheetBehavior<*>? = null
    /**
     * Captured in the show listener of onCreateDialog, or created in onConfigurationChanged when
     * still null; adjustSheetHeight does nothing while it is null.
     */
    @JvmField
    var bottomSheetDialog: BottomSheetDialog? = null


    /**
     * The show listener stores the dialog and then sizes it; adjustSheetHeight needs
     * bottomSheetDialog set to find the sheet view. The cast expects super to return a
     * BottomSheetDialog.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.setOnShowListener {
            bottomSheetDialog = it as BottomSheetDialog
            adjustSheetHeight(resources.configuration.orientation)
        }
        return dialog
    }


    // region Ui构造
    fun bindUiProperties(
        bannerData: BannerData,
        bannerUiProperty: BannerUIProperty,
        linkStyleProperty: LinkStyleProperty?
    ) = with(binding) {
        // Accept, Reject, Settings button
        val acceptProperty = bannerUiProperty.acceptAllButtonProperty
        // The accept button is shown only when showAcceptButton is true and its text is non-empty;
        // for example, showAcceptButton true with text "" stays GONE.
        btnAcceptCookies.text = bannerData.acceptButtonText
        val acceptVisible = bannerData.showAcceptButton && !bannerData.acceptButtonText.isNullOrEmpty()
        btnAcceptCookies.visibility = if (acceptVisible) View.VISIBLE else View.GONE
        // Background and text colors come from bannerUiData's acceptAll property and fall back to
        // buttonColor and buttonTextColor when null or empty. Only the style and border color come
        // from the acceptProperty argument. Each let runs even on null because it is called
        // without ?.
        ButtonStyler.styleButton(
            btnAcceptCookies,
            acceptProperty,
            viewModel.bannerUiData.value?.uiProperty?.acceptAllButtonProperty?.backgroundColor.let { text ->
                if (text.isNullOrEmpty()) viewModel.bannerUiData.value?.buttonColor else text
            },
            viewModel.bannerUiData.value?.uiProperty?.acceptAllButtonProperty?.textColor().let { color ->
                if (color.isNullOrEmpty()) viewModel.bannerUiData.value?.buttonTextColor else color
            },
            acceptProperty.borderColor,
            otConfig
        )

        // Read from the posted bannerUiData rather than the bannerUiProperty argument, so the
        // reject colors follow whatever value was last posted.
        val reject1 = viewModel.bannerUiData.value?.uiProperty?.rejectAllButtonProperty
        // OT UI reject button
        btnRejectCookies.visibility = if (bannerData.showRejectAllButton) View.VISIBLE else View.GONE
        btnRejectCookies.text = bannerData.rejectButtonText
        btnRejectCookies.let {
            // Background is the rejectAll backgroundColor, else buttonColor when null or empty;
            // the next value does the same for text color with buttonTextColor.
            val textStr = reject1?.backgroundColor.let { text ->
                if (text.isNullOrEmpty()) viewModel.bannerUiData.value?.buttonColor else text
            }
            val bgColor = reject1?.textColor().let { color ->
                if (color.isNullOrEmpty()) viewModel.bannerUiData.value?.buttonTextColor else color
            }
            // The style property and border color come from the bannerUiProperty argument, while
            // the two colors come from bannerUiData.
            ButtonStyler.styleButton(
                it,
                bannerUiProperty.rejectAllButtonProperty,
                textStr,
                bgColor,
                bannerUiProperty.rejectAllButtonProperty.borderColor,
                otConfig
            )
        }

        //OT UI settings button
        val settingsProperty = bannerUiProperty.showPreferencesButtonProperty
        cookiesSettingButton.text = bannerData.settingsButtonText
        // Settings appears either as this button or as the cookiesSetting link, never both. The
        // button shows when showCookieSettings is true and showSettingsAsLink is false, the link
        // shows when both are true, and neither shows when showCookieSettings is false.
        cookiesSettingButton.visibility =
            if (!bannerData.showCookieSettings || bannerData.showSettingsAsLink) View.GONE else View.VISIBLE
        // Background is the showPreferences backgroundColor, else settingsButtonColor when null or
        // empty.
        val textStr3 = viewModel.bannerUiData.value?.uiProperty?.showPreferencesButtonProperty?.backgroundColor.let { text ->
            if (text.isNullOrEmpty()) viewModel.bannerUiData.value?.settingsButtonColor else text
        }
        val bgColor4 = viewModel.getColorFallback()
        // Border is the showPreferences borderColor, else settingsButtonTextColor; the text color
        // passed beside it comes from viewModel.getColorFallback().
        val bgColor3 = viewModel.bannerUiData.value?.uiProperty?.showPreferencesButtonProperty?.borderColor.let { color ->
            if (color.isNullOrEmpty()) viewModel.bannerUiData.value?.settingsButtonTextColor else color
        }
        ButtonStyler.styleButton(cookiesSettingButton, settingsProperty, textStr3, bgColor4, bgColor3, otConfig)

        //OT UI settings text
        cookiesSetting.text = bannerData.settingsButtonText
        cookiesSetting.visibility =
            if (bannerData.showCookieSettings && bannerData.showSettingsAsLink) View.VISIBLE else View.GONE

        val bgColor5 = viewModel.getColorFallback()
        val fontProperty = settingsProperty.fontProperty
        BannerViewHelper.applyFont(cookiesSetting, fontProperty, otConfig)
        // fontSize is parsed with toFloat, so a non-numeric value throws NumberFormatException; a
        // null or empty size leaves the current size.
        if (!fontProperty.fontSize.isNullOrEmpty()) {
            cookiesSetting.textSize = fontProperty.fontSize.toFloat()
        }
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse; a null or
        // empty fallback leaves the existing color.
        if (bgColor5?.isNotEmpty() == true) {
            cookiesSetting.setTextColor(Color.parseColor(bgColor5))
        }
        // Link styling runs last, after the font, size and color are set.
        BannerViewHelper.applyLinkStyle(cookiesSetting, linkStyleProperty)
    }

    /**
     * Sends an event carrying destination as its interactionType to eventListener, then calls
     * F0().
     */
    fun sendEventAndDismiss(destination: String) {
        val event = ConsentEvent(17)
        event.interactionType = destination
        ConsentEventBus.sendEvent(event, eventListener)
        F0()
    }

    /**
     * Consent is saved only when allChecked is true. The code-2 event is sent before
     * sendEventAndDismiss sends its own event, so the listener receives two events in that order.
     */
    fun acceptConsent(destination: String, allChecked: Boolean) {
        if (allChecked) {
            viewModel.headlessSdk.saveConsent(destination)
        }
        val event = ConsentEvent(2)
        ConsentEventBus.sendEvent(event, eventListener)
        sendEventAndDismiss(destination)
    }

    /**
     * Sets the sheet's layout height to the usable window height and, in portrait, scales it by
     * heightRatio. Does nothing when bottomSheetDialog is null or has no design_bottom_sheet view.
     */
    fun adjustSheetHeight(orientation: Int) {
        val bottomSheet = bottomSheetDialog?.findViewById<FrameLayout>(R.id.design_bottom_sheet)
        if (bottomSheet != null) {
            bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet)
            val layoutParams = bottomSheet.layoutParams

            var height = 0
            val c = context
            // context!! and the Activity cast throw if the fragment is detached or its context is
            // not an Activity. API 30 and above use WindowMetrics; older APIs use DisplayMetrics.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // 获取新式的 WindowMetrics 类
                val windowMetrics = (c!! as Activity).windowManager.currentWindowMetrics

                // Navigation-bar and display-cutout insets are subtracted, ignoring visibility.
                // For example, a bounds height of 2400 with a top inset of 80 and a bottom inset
                // of 48 gives 2272. Only the height of the Size is used.
                val insets =
                    windowMetrics.windowInsets.getInsetsIgnoringVisibility(
                        WindowInsets.Type.navigationBars()
                                or WindowInsets.Type.displayCutout()
                    )

                height = Size(
                    windowMetrics.bounds.width() - (insets.left + insets.right),
                    windowMetrics.bounds.height() - (insets.top + insets.bottom)
                ).height
            } else {
                // 传统方式获取 screenHeight
                val displayMetrics = DisplayMetrics()
                (c!! as Activity).windowManager.defaultDisplay.getMetrics(
                    displayMetrics
                )
                // Older APIs take heightPixels of the default display without subtracting any
                // insets.
                height = displayMetrics.heightPixels
            }

            layoutParams.height = height

            //Check for dynamic banner height
            val dHeight = viewModel.bannerUiData.value?.uiProperty?.heightRatio

            // A missing or unrecognized ratio keeps 1.0, so the sheet stays at full height.
            var multiplier = 1.0
            if (!dHeight.isNullOrEmpty()) {
                when (dHeight) {
                    "one_third" -> multiplier = .33
                    "two_third" -> multiplier = .66
                    "one_half" -> multiplier = .50
                }
            }

            // 计算BottomSheet的高度
            if (Configuration.ORIENTATION_LANDSCAPE != orientation) {
                // Landscape always keeps the full height. In portrait, a height of 2000 with
                // "one_third" gives (2000 * 0.33).toInt() = 660; "two_third" gives 1320 and
                // "one_half" gives 1000.
                layoutParams.height = (height * multiplier).toInt()
            }

            // 设置BottomSheet的布局参数
            bottomSheet.layoutParams = layoutParams
            // The unscaled height is passed to M even when the layout height was reduced.
            bottomSheetBehavior?.M(height)
        }
    }

    // endregion

    // region Pc Fragment 显示
    fun showPreferenceCenter() {
        // Guards against adding the fragment a second time and against showing it with no
        // activity. The display-reason event is sent only when show is called.
        if (!preferenceCenterFragment.isAdded && activity != null) {
            preferenceCenterFragment.show(requireActivity().supportFragmentManager, "OT_PC")
            val oc = OTUIDisplayReason(210, OTUIDisplayReason.getResponseMessage(210))

            val event = ConsentEvent(5)
            event.displayReason = oc

            ConsentEventBus.sendEvent(event, eventListener)
        }
    }

    // endregion

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        A0(true)

        val context = context

        val enabled = FilterUiHelper.isContextValid(
            context,
            "OT_BANNER"
        )

        if (enabled) {
            // Only reached after isContextValid accepts the context with the "OT_BANNER" tag.
            val storage = context!!.getSharedPreferences(
                "com.onetrust.otpublishers.headless.preferenceOT_SDK_APP_CONFIGURATION",
                0
            )
            // A null or empty stored value is treated as "NO_SDK_THEME_OVERRIDE". The theme is set
            // only for "OT_SDK_UI_THEME" or the landscape full-screen value; any other value
            // leaves the theme unchanged.
            if ((storage.getString("OT_UX_SDK_THEME", "NO_SDK_THEME_OVERRIDE").let {
                    if (!CommonUtils.isEmpty(it)) it else "NO_SDK_THEME_OVERRIDE"
                } == "OT_SDK_UI_THEME")
                || (storage.getString("OT_UX_SDK_THEME", "NO_SDK_THEME_OVERRIDE").let {
                    if (!CommonUtils.isEmpty(it)) it else "NO_SDK_THEME_OVERRIDE"
                } == "OT_THEME_APP_COMPACT_LIGHT_NO_ACTION_BAR_LANDSCAPE_FULL_SCREEN")
            ) {
                OTLogger.a(3, "OneTrust", "set theme to OT defined theme ")
                K0(R.style.OTSDKTheme)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // requireContext throws if the fragment is not attached; the layout is inflated through
        // ConsentEventBus.getOTView rather than directly by the inflater.
        val context: Context = requireContext()
        return ConsentEventBus.getOTView(
            context,
            inflater,
            container,
            R.layout.fragment_ot_banner
        )
    }


    /**
     * Drops eventListener after super.Y(), so the fragment no longer holds the listener.
     */
    override fun Y() {
        super.Y()
        eventListener = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Captured once, so the banner build, the observer and the child-fragment wiring below all
        // use the same instance.
        val viewModel = this.viewModel

        // When this check fails, the banner data is neither built nor observed, but the child
        // fragments at the end are still created.
        val enabled = FilterUiHelper.isContextValid(
            context,
            "OT_BANNERinitializeViewModel"
        )

        if (enabled) {
            // The result is passed to BannerPropertyFactory when default properties are built.
            val isLandscape = ConsentEventBus.getUiMode(
                requireContext(),
                otConfig
            )

            val bannerContentJSONObj = viewModel.headlessSdk.getBannerData()
            // With no banner JSON, the banner is not built and F0() is called; the events observer
            // is still attached below.
            if (bannerContentJSONObj == null) {
                F0()
            } else {
                ConsentEventBus.updateBannerData(bannerContentJSONObj, true)

                // A missing position reads as "" and is then skipped, so BannerText keeps its own
                // position.
                val position = viewModel.sharedPreferences.getString("OTT_BANNER_POSITION", "") ?: ""
                // Each text field is copied only when its key is present, so absent keys leave the
                // BannerText defaults in place.
                val bannerTextProp = BannerText()
                if (bannerContentJSONObj.has("BannerTitle"))
                    bannerTextProp.title = bannerContentJSONObj.getString("BannerTitle")
                if (bannerContentJSONObj.has("AlertNoticeText"))
                    bannerTextProp.noticeText = bannerContentJSONObj.getString("AlertNoticeText")
                if (bannerContentJSONObj.has("BannerAdditionalDescription"))
                    bannerTextProp.additionalDescription = bannerContentJSONObj.getString("BannerAdditionalDescription")
                if (bannerContentJSONObj.has("OptanonLogo"))
                    bannerTextProp.logoUrl = bannerContentJSONObj.getString("OptanonLogo")
                if (!CommonUtils.isEmpty(position))
                    bannerTextProp.position = position

                val uiCtx: Application = viewModel.getApplication()
                val globalParsedData = ConfigParser(uiCtx)
                val factory = BannerPropertyFactory(uiCtx, isLandscape)

                // UI Properties are parsed from the config
                val configObject = globalParsedData.getUiConfig()
                // Without a UI config or a "bannerTheme" key, bannerUIProperty stays null and the
                // default property is used below.
                val bannerUI = if (configObject != null && configObject.has("bannerTheme")) {
                    configObject.getJSONObject("bannerTheme")
                } else null

                // Parse the UI properties from the banner theme
                var bannerUIProperty: BannerUIProperty? = null
                if (bannerUI != null) {
                    bannerUIProperty = BannerUIProperty()
                    if (bannerUI.has("backgroundColor")) {
                        bannerUIProperty.backgroundColor = bannerUI.getString("backgroundColor")
                    }

                    if (bannerUI.has("summary")) {
                        val summary = bannerUI.getJSONObject("summary")
                        // title and secondaryTitle are both filled from the same "title" object,
                        // and all three descriptions from the same "description" object.
                        if (summary.has("title")) {
                            val titleObject = summary.getJSONObject("title")
                            bannerUIProperty.title =
                                ConfigParser.parseTextProperty(titleObject)
                            bannerUIProperty.secondaryTitle =
                                ConfigParser.parseTextProperty(titleObject)
                        }
                        if (summary.has("description")) {
                            val descriptionObject = summary.getJSONObject("description")
                            bannerUIProperty.description =
                                ConfigParser.parseTextProperty(descriptionObject)
                            bannerUIProperty.secondaryDescription =
                                ConfigParser.parseTextProperty(descriptionObject)
                            bannerUIProperty.tertiaryDescription =
                                ConfigParser.parseTextProperty(descriptionObject)
                        }
                    }

                    if (bannerUI.has("buttons")) {
                        val buttons = bannerUI.getJSONObject("buttons")
                        // A close button color on its own creates a CloseButtonProperty holding
                        // just that color.
                        if (buttons.has("closeButtonColor")) {
                            val aProperty = CloseButtonProperty()
                            aProperty.color = buttons.getString("closeButtonColor")

                            bannerUIProperty.closeButton = aProperty
                        }

                        // The parsed close-button config is kept only when its backgroundColor is
                        // non-empty. It is then marked showText "true" and attached to the current
                        // closeButton property.
                        if (buttons.has("closeButton")) {
                            val closeButtonProperty = bannerUIProperty.closeButton
                            val closeButtonConfig = ConfigParser.parseButtonConfig(
                                buttons.getJSONObject("closeButton")
                            )
                            if (!CommonUtils.isEmpty(closeButtonConfig.backgroundColor)) {
                                closeButtonConfig.showText = "true"
                                closeButtonProperty.buttonConfig = closeButtonConfig
                                bannerUIProperty.closeButton = closeButtonProperty
                            }
                        }

                        // Missing button or link keys leave the BannerUIProperty defaults for
                        // those fields.
                        if (buttons.has("acceptAll"))
                            bannerUIProperty.acceptAllButtonProperty = ConfigParser.parseButtonConfig(
                                buttons.getJSONObject("acceptAll")
                            )
                        if (buttons.has("rejectAll"))
                            bannerUIProperty.rejectAllButtonProperty = ConfigParser.parseButtonConfig(
                                buttons.getJSONObject("rejectAll")
                            )
                        if (buttons.has("showPreferences"))
                            bannerUIProperty.showPreferencesButtonProperty = ConfigParser.parseButtonConfig(
                                buttons.getJSONObject("showPreferences")
                            )
                    }

                    if (bannerUI.has("links")) {
                        val links: JSONObject = bannerUI.getJSONObject(
                            "links"
                        )
                        if (links.has("policyLink"))
                            bannerUIProperty.policyLinkProperty = ConfigParser.parseLinkProperty(
                                links.getJSONObject("policyLink")
                            )
                        if (links.has("vendorList"))
                            bannerUIProperty.vendorListLinkProperty = ConfigParser.parseLinkProperty(
                                links.getJSONObject("vendorList")
                            )
                    }
                }

                // Get default banner UI
                val defaultProperty = factory.getDefaultBannerProperty()
                // The link style is read here for merging and read again later as linkProperty for
                // BannerData.
                val linkStyleProperty = globalParsedData.getLinkStyleProperty()

                // Compose banner UI property from received values and default values
                if (bannerUIProperty == null) {
                    // With no theme config, the defaults are used as they are, except that a
                    // non-empty linkColor from the link style sets the text color of both the
                    // policy and vendor-list links. A null defaultProperty leaves bannerUIProperty
                    // null.
                    val linkColor =
                        if (linkStyleProperty == null || CommonUtils.isEmpty(linkStyleProperty.linkColor)) null
                        else
                            linkStyleProperty.linkColor
                    bannerUIProperty =
                        if (linkColor == null) {
                            defaultProperty
                        } else {
                            if (defaultProperty == null) null else {
                                defaultProperty.policyLinkProperty = defaultProperty.policyLinkProperty.apply {
                                    this.linkTextProperty = this.linkTextProperty.apply {
                                        this.textColor = linkColor
                                    }
                                }
                                defaultProperty.vendorListLinkProperty = defaultProperty.vendorListLinkProperty.apply {
                                    this.linkTextProperty = this.linkTextProperty.apply {
                                        this.textColor = linkColor
                                    }
                                }
                                defaultProperty
                            }
                        }
                } else if (defaultProperty != null) {

                    // With both a theme and defaults, each field is merged. Scalar values such as
                    // backgroundColor and heightRatio take the chooseValue result only when it is
                    // non-null and non-empty; otherwise the parsed value stays.
                    val b = PropertyMerger.chooseValue(bannerUIProperty.backgroundColor, defaultProperty.backgroundColor)
                    if (!(b == null || CommonUtils.isEmpty(b))) {
                        bannerUIProperty.backgroundColor = b
                    }

                    val subUIProperty = bannerUIProperty.title
                    val c2 = defaultProperty.title
                    // Any return value of mergeTextProperty is unused; the parsed object itself is
                    // assigned back to the field, and the same pattern repeats for the other
                    // merges.
                    PropertyMerger.mergeTextProperty(subUIProperty, c2)
                    bannerUIProperty.title = subUIProperty

                    val bannerSubUIProperty = bannerUIProperty.description
                    val cD = defaultProperty.description
                    PropertyMerger.mergeTextProperty(bannerSubUIProperty, cD)
                    bannerUIProperty.description = bannerSubUIProperty

                    val bannerDetailUIProperty = bannerUIProperty.tertiaryDescription
                    val dD = defaultProperty.tertiaryDescription
                    PropertyMerger.mergeTextProperty(bannerDetailUIProperty, dD)
                    bannerUIProperty.tertiaryDescription = bannerDetailUIProperty

                    val s2 = defaultProperty.secondaryTitle
                    PropertyMerger.mergeTextProperty(bannerUIProperty.secondaryTitle, s2)
                    bannerUIProperty.secondaryTitle = bannerUIProperty.secondaryTitle

                    val s3 = defaultProperty.secondaryDescription
                    PropertyMerger.mergeTextProperty(bannerUIProperty.secondaryDescription, s3)
                    bannerUIProperty.secondaryDescription = bannerUIProperty.secondaryDescription

                    val mergedPolicyLinkProperty = PropertyMerger.mergeLinkProperty(
                        bannerUIProperty.policyLinkProperty,
                        defaultProperty.policyLinkProperty,
                        linkStyleProperty
                    )
                    // After mergeLinkProperty, a non-empty default link text and link color
                    // replace what the merge produced, so the defaults take precedence for these
                    // two fields.
                    val policyLinkProperty = defaultProperty.policyLinkProperty
                    val mergedProperty = policyLinkProperty.linkTextProperty.text
                    val mergedColor = policyLinkProperty.linkColor
                    if (!CommonUtils.isEmpty(mergedProperty)) {
                        mergedPolicyLinkProperty.linkTextProperty.text = mergedProperty
                    }
                    if (!CommonUtils.isEmpty(mergedColor)) {
                        mergedPolicyLinkProperty.linkColor = mergedColor
                    }
                    bannerUIProperty.policyLinkProperty = mergedPolicyLinkProperty

                    val mergedVendorListLinkProperty = PropertyMerger.mergeLinkProperty(
                        bannerUIProperty.vendorListLinkProperty,
                        defaultProperty.vendorListLinkProperty,
                        linkStyleProperty
                    )
                    // Only the default text replaces the merged vendor-list value here; the merged
                    // link color is kept.
                    if (!CommonUtils.isEmpty(defaultProperty.vendorListLinkProperty.linkTextProperty.text)) {
                        mergedVendorListLinkProperty.linkTextProperty.text =
                            defaultProperty.vendorListLinkProperty.linkTextProperty.text
                    }
                    bannerUIProperty.vendorListLinkProperty = mergedVendorListLinkProperty

                    val acceptAllProperty = bannerUIProperty.acceptAllButtonProperty
                    PropertyMerger.mergeButtonConfig(acceptAllProperty, defaultProperty.acceptAllButtonProperty)
                    bannerUIProperty.acceptAllButtonProperty = acceptAllProperty

                    val rejectAllProperty = bannerUIProperty.rejectAllButtonProperty
                    PropertyMerger.mergeButtonConfig(rejectAllProperty, defaultProperty.rejectAllButtonProperty)
                    bannerUIProperty.rejectAllButtonProperty = rejectAllProperty

                    val buttonProperty = bannerUIProperty.showPreferencesButtonProperty
                    PropertyMerger.mergeButtonConfig(
                        buttonProperty,
                        defaultProperty.showPreferencesButtonProperty
                    )
                    // The showPreferences border color is chosen separately after
                    // mergeButtonConfig and replaces the border only when non-empty.
                    val mergedBg = PropertyMerger.chooseValue(
                        bannerUIProperty.showPreferencesButtonProperty.borderColor,
                        defaultProperty.showPreferencesButtonProperty.borderColor
                    )
                    if (mergedBg != null && !CommonUtils.isEmpty(mergedBg)) {
                        buttonProperty.borderColor = mergedBg
                    }
                    bannerUIProperty.showPreferencesButtonProperty = buttonProperty

                    val closeButtonProperty = bannerUIProperty.closeButton
                    PropertyMerger.mergeCloseButton(closeButtonProperty, defaultProperty.closeButton)
                    bannerUIProperty.closeButton = closeButtonProperty

                    val logoProperty = bannerUIProperty.logoProperty
                    PropertyMerger.mergeLogo(logoProperty, defaultProperty.logoProperty)
                    bannerUIProperty.logoProperty = logoProperty

                    val pos = PropertyMerger.chooseValue(
                        bannerUIProperty.heightRatio,
                        defaultProperty.heightRatio
                    )
                    if (pos != null) {
                        if (!CommonUtils.isEmpty(pos)) {
                            bannerUIProperty.heightRatio = pos
                        }
                    }
                }
                // When no property could be built, an empty BannerUIProperty marked isConfigured =
                // false is used. Either way, the banner text from the JSON is applied onto it.
                var bannerUiProperty = bannerUIProperty
                if (bannerUiProperty == null) {
                    bannerUiProperty = BannerUIProperty()
                    PropertyMerger.applyBannerText(bannerTextProp, bannerUiProperty)
                    bannerUiProperty.isConfigured = false
                } else {
                    PropertyMerger.applyBannerText(bannerTextProp, bannerUiProperty)
                }
                val linkProperty = globalParsedData.getLinkStyleProperty()

                // The title is visible only when shouldShow() is true and its text is non-empty.
                val visi = bannerUiProperty.title.shouldShow()
                val bannerIABDescriptionText = bannerUiProperty.title.text
                bannerUiProperty.title.visibility =
                    if (visi && !bannerIABDescriptionText.isNullOrEmpty()) View.VISIBLE else View.GONE

                val vendorLinkProperty = bannerUiProperty.vendorListLinkProperty.linkTextProperty
                val ctx2: Application = viewModel.getApplication()

                val commonData = ctx2.getSharedPreferences(
                    "com.onetrust.otpublishers.headless.preferenceOTT_DEFAULT_USER",
                    0
                )
                val preferenceStorage = ProfileStorage(ctx2, 0)
                val preferences = preferenceStorage.getPreferences()

                var isProfileEnabled = false
                var profileSharedPreferences: ProfilePreferences? = null
                // When the OT_ENABLE_MULTI_PROFILE check passes, vendor settings are read from
                // ProfilePreferences for the id stored under OT_ACTIVE_PROFILE_ID; otherwise they
                // are read from commonData.
                if (androidx.datastore.preferences.protobuf.a_2.B(
                        false,
                        preferences,
                        "OT_ENABLE_MULTI_PROFILE"
                    )
                ) {
                    isProfileEnabled = true
                    profileSharedPreferences = ProfilePreferences(
                        ctx2,
                        commonData,
                        commonData.getString("OT_ACTIVE_PROFILE_ID", "")
                    )
                }

                // With IsIabEnabled, an empty vendor-link text is filled from
                // BannerIABPartnersLink, and the link shows if it ends up non-empty. Otherwise the
                // link shows only when OT_GENERAL_VENDORS_CONFIGURED is true in the chosen
                // preferences and the text is non-empty; a null profile store gives GONE.
                if (bannerContentJSONObj.optBoolean("IsIabEnabled")) {
                    if (vendorLinkProperty.text.isNullOrEmpty()) vendorLinkProperty.text =
                        bannerContentJSONObj.optString("BannerIABPartnersLink")
                    vendorLinkProperty.visibility =
                        if (vendorLinkProperty.text.isNullOrEmpty()) View.GONE else View.VISIBLE
                } else {
                    vendorLinkProperty.visibility =
                        if ((if (isProfileEnabled) profileSharedPreferences else commonData)
                            ?.getBoolean("OT_GENERAL_VENDORS_CONFIGURED", false) == true
                        ) {
                            if (vendorLinkProperty.text.isNullOrEmpty()) View.GONE else View.VISIBLE
                        } else View.GONE
                }

                // Policy link text and URL fall back to the banner JSON only when the themed
                // values are null or empty; optString returns "" for a missing key.
                if (bannerUiProperty.policyLinkProperty.linkTextProperty.text.isNullOrEmpty())
                    bannerUiProperty.policyLinkProperty.linkTextProperty.text =
                        bannerContentJSONObj.optString("BannerLinkText")
                if (bannerUiProperty.policyLinkProperty.url.isNullOrEmpty())
                    bannerUiProperty.policyLinkProperty.url = bannerContentJSONObj.optString("BannerLink")

                bannerUiProperty.vendorListLinkProperty.linkTextProperty = vendorLinkProperty
                // These three values are always overwritten from the JSON, so a missing key sets
                // them to "".
                bannerUiProperty.closeButton.text = bannerContentJSONObj.optString("BannerCloseButtonText")
                bannerUiProperty.logoProperty.ariaLabel = bannerContentJSONObj.optString("BannerLogoAriaLabel")
                bannerUiProperty.policyLinkProperty.ariaLabel =
                    bannerContentJSONObj.optString("PCPrivacyLinkActionAriaLabel")

                // The posted BannerData carries flags, texts and colors read from the JSON, plus
                // the final bannerUiProperty and link style. The fallback colors used in
                // bindUiProperties come from these values, and the argument order must match
                // BannerData's constructor.
                viewModel.bannerUiData.n(
                    BannerData(
                        ButtonStyler.getStringOrDefault(bannerContentJSONObj, "AlertMoreInfoText", ""),
                        ButtonStyler.getStringValue(
                            bannerContentJSONObj,
                            "AlertAllowCookiesText"
                        ),
                        ButtonStyler.getBooleanValue(
                            bannerContentJSONObj,
                            "BannerShowRejectAllButton"
                        ),
                        ButtonStyler.getStringOrDefault(
                            bannerContentJSONObj,
                            "BannerRejectAllButtonText",
                            ""
                        ),
                        ButtonStyler.getBooleanValue(
                            bannerContentJSONObj,
                            "BannerSettingsButtonDisplayLink"
                        ),
                        ButtonStyler.getStringValue(bannerContentJSONObj, "BannerMPButtonColor"),
                        ButtonStyler.getStringValue(
                            bannerContentJSONObj,
                            "BannerMPButtonTextColor"
                        ),
                        ButtonStyler.getStringValue(bannerContentJSONObj, "TextColor"),
                        ButtonStyler.getStringValue(bannerContentJSONObj, "ButtonColor"),
                        ButtonStyler.getStringValue(bannerContentJSONObj, "ButtonTextColor"),
                        ButtonStyler.getStringValue(bannerContentJSONObj, "BackgroundColor"),
                        ButtonStyler.getStringValue(
                            bannerContentJSONObj,
                            "BannerLinksTextColor"
                        ),
                        ButtonStyler.getBooleanValue(
                            bannerContentJSONObj,
                            "ShowBannerAcceptButton"
                        ),
                        ButtonStyler.getBooleanValue(
                            bannerContentJSONObj,
                            "ShowBannerCookieSettings"
                        ),
                        ButtonStyler.getStringOrDefault(
                            bannerContentJSONObj,
                            "BannerAdditionalDescPlacement",
                            ""
                        ),
                        ButtonStyler.getBooleanValue(bannerContentJSONObj, "IsIabEnabled"),
                        ButtonStyler.getStringValue(bannerContentJSONObj, "IabType"),
                        ButtonStyler.getStringOrDefault(bannerContentJSONObj, "BannerDPDTitle", ""),
                        ButtonStyler.getStringOrDefault(bannerContentJSONObj, "BannerDPDDescription", ""),
                        bannerUiProperty,
                        linkProperty
                    )
                )
            }
            // Attached whether or not banner JSON was found, but only when the context check
            // passed.
            viewModel.events.observe(
                viewLifecycleOwner,
                BannerObserver(this, 0)
            )
        }

        // Runs even when the context check failed, so preferenceCenterFragment is initialized once
        // onViewCreated returns. Both child fragments share eventListener, otConfig and
        // headlessSdk as storage.
        preferenceCenterFragment = PreferenceCenterFragment.newInstance(
            eventListener,
            otConfig
        )
        preferenceCenterFragment.navigationCallback = this
        preferenceCenterFragment.consentStorage = viewModel.headlessSdk

        vendorListFragment = SearchActivityFragment.VendorConsentCompanion.newInstance(
            eventListener,
            otConfig
        )
        vendorListFragment?.navigationCallback = this
        vendorListFragment?.setStorage(
            viewModel.headlessSdk
        )
    }

    /**
     * A value of 1 calls F0(). A value of 2 or 3 replaces the preference-center or vendor-list
     * fragment with a new instance wired to this callback and headlessSdk. Any other value does
     * nothing.
     */
    override fun handleNavigation(i: Int) {
        if (i == 1) {
            F0()
        } else {
            if (i == 2) {
                preferenceCenterFragment = PreferenceCenterFragment.newInstance(
                    eventListener,
                    otConfig
                )
                preferenceCenterFragment.navigationCallback = this
                preferenceCenterFragment.consentStorage = viewModel.headlessSdk
            } else if (i == 3) {
                val vendorListFragment =
                    SearchActivityFragment.VendorConsentCompanion.newInstance(
                        eventListener, otConfig
                    )
                vendorListFragment.setStorage(viewModel.headlessSdk)
                vendorListFragment.navigationCallback = this
                this.vendorListFragment = vendorListFragment
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        OTLogger.a(3, "OTSDKBanner", "onConfigurationChanged:")
        // Runs only when no dialog has been captured yet and the fragment is attached. A null or
        // empty stored theme counts as "NO_SDK_THEME_OVERRIDE", and R.style.OTSDKTheme is used
        // only for "OT_SDK_UI_THEME".
        if (bottomSheetDialog == null && activity != null) {
            OTLogger.a(
                3, "OTSDKBanner",
                "onConfigurationChanged: null instance found, recreating bottomSheetDialog"
            )
            val context = activity!!
            val str = context.getSharedPreferences(
                "com.onetrust.otpublishers.headless.preferenceOT_SDK_APP_CONFIGURATION",
                0
            ).getString("OT_UX_SDK_THEME", "NO_SDK_THEME_OVERRIDE").let {
                if (CommonUtils.isEmpty(it)) "NO_SDK_THEME_OVERRIDE" else it
            }
            bottomSheetDialog =
                if ("OT_SDK_UI_THEME" == str) BottomSheetDialog(
                    requireActivity(),
                    R.style.OTSDKTheme
                ) else {
                    BottomSheetDialog(requireActivity())
                }
        }
        // Runs on every configuration change, so landscape restores the full height and portrait
        // applies heightRatio again.
        adjustSheetHeight(newConfig.orientation)
    }

    companion object

}
