/*
 * Shows a bottom sheet of category filters, styled from a theme config, and sends the chosen
 * categories to a search fragment's view model. onCreate may switch to an SDK theme based on a
 * stored preference. onCreateView builds the theme data, inflates and styles the views, and
 * creates the adapter from the theme's categories. A click on apply copies the adapter's selected
 * items into resultListener.fragment's view model, refilters and refreshes that fragment's filter
 * and select-all state. resultListener is lateinit and never assigned here, so it must be set from
 * outside before apply is clicked.
 */
package app.consent.banner

import app.consent.core.CommonUtils
import app.consent.core.json.ButtonStyler
import app.consent.style.ConsentEventBus
import app.consent.model.ThemeConfig
import app.consent.adapter.FilterAdapter
import app.consent.helper.FilterUiHelper
import app.consent.helper.ThemeHelper
import android.app.Dialog
import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.view.ContextThemeWrapper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.dispatch.DialogShowListener
import app.ui.listeners.SelectionHandler
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.onetrust.otpublishers.headless.Internal.Log.OTLogger
import com.onetrust.otpublishers.headless.Public.DataModel.OTConfiguration
import com.onetrust.otpublishers.headless.Public.OTPublishersHeadlessSDK
import fi.welnevik.R

class FilterBottomSheetFragment : BottomSheetDialogFragment(), View.OnClickListener, FilterAdapter.FilterItemListener {

    /**
     * The lateinit views below are assigned only in onCreateView; reading one earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var filterList: RecyclerView
    lateinit var filterLayout: RelativeLayout
    lateinit var httpDataLoader: FilterAdapter
    lateinit var okBtn: Button
    lateinit var cancelText: TextView
    lateinit var footerLayout: RelativeLayout
    lateinit var resultListener: SelectionHandler
    var bottomSheetDialog: BottomSheetDialog? = null
    var defaultSelection: MutableList<String> = ArrayList()
    /**
     * List passed to the adapter when it is built; cancel replaces this field with
     * defaultSelection.
     */
    var selections: MutableList<String> = ArrayList()
    lateinit var dividerView: View
    var otConfig: OTConfiguration? = null
    /**
     * Filled from ThemeHelper in onCreateView; while null, every theme-based styling step is
     * skipped.
     */
    var themeConfig: ThemeConfig? = null
    var appContext: Context? = null
    var sdk: OTPublishersHeadlessSDK? = null
    var uiHelper: FilterUiHelper? = null

    interface FilterSelectionListener

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // The number passed here is left as is and not interpreted.
        dialog.setOnShowListener(DialogShowListener(this, 9))
        return dialog
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        A0(true)
        if (sdk == null) F0()
        val ctx = activity
        // The theme override is checked only while the fragment is attached to an activity and the
        // OT_SDK_FILTER flag is enabled.
        if (ctx != null && FilterUiHelper.isFilterEnabled(ctx, "OT_SDK_FILTER")) {
            // DEFAULT_FLAG is 0, the value of Context.MODE_PRIVATE.
            val prefs = ctx.getSharedPreferences("com.onetrust.otpublishers.headless.preferenceOT_SDK_APP_CONFIGURATION", DEFAULT_FLAG)
            var currentTheme = prefs.getString("OT_UX_SDK_THEME", "NO_SDK_THEME_OVERRIDE")
            // A stored null or empty value counts as no override.
            if (CommonUtils.isNullOrEmpty(currentTheme)) currentTheme = "NO_SDK_THEME_OVERRIDE"
            // Either of two stored values selects OTSDKTheme: the SDK UI theme or the landscape
            // full-screen AppCompat variant. Any other value keeps the current theme.
            if (currentTheme == "OT_SDK_UI_THEME" ||
                prefs.getString("OT_UX_SDK_THEME", "NO_SDK_THEME_OVERRIDE")
                    .let { if (CommonUtils.isNullOrEmpty(it)) "NO_SDK_THEME_OVERRIDE" else it } ==
                "OT_THEME_APP_COMPACT_LIGHT_NO_ACTION_BAR_LANDSCAPE_FULL_SCREEN"
            ) {
                OTLogger.a(3, "OneTrust", "set theme to OT defined theme ")
                K0(R.style.OTSDKTheme)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        appContext = context
        uiHelper = FilterUiHelper()

        // setup must run before themeConfig and categoryData are read, because both come from the
        // configured helper.
        val opts = ConsentEventBus.getThemeId(appContext, otConfig)
        val theme = ThemeHelper().also {
            it.setup(opts, appContext, sdk)
        }
        themeConfig = theme.themeConfig
        val ctx = appContext
        // Wrap the inflater in an AppCompat theme when the host context needs one
        val inf = (if (CommonUtils.needsAppCompatTheme(ctx))
            inflater.cloneInContext(ContextThemeWrapper(ctx, R.style.Theme_AppCompat_Light_NoActionBar))
        else inflater)
            .inflate(R.layout.fragment_ot_sdk_list_filter, container, false)
        filterList = inf.findViewById(R.id.filter_list)
        // Fixed size means changes to the items do not resize the RecyclerView itself.
        filterList.setHasFixedSize(true)
        filterList.layoutManager = LinearLayoutManager(activity)
        cancelText = inf.findViewById(R.id.ot_cancel_filter) as TextView
        footerLayout = inf.findViewById(R.id.footer_layout) as RelativeLayout
        okBtn = inf.findViewById(R.id.btn_apply_filter) as Button
        filterLayout = inf.findViewById(R.id.filter_layout) as RelativeLayout
        dividerView = inf.findViewById(R.id.view1)
        okBtn.setOnClickListener(this)
        cancelText.setOnClickListener(this)
        // Category data is turned into JSON and parsed back into items. The adapter gets the
        // shared selections list, otConfig, the theme and this fragment as its item listener.
        val raw = ButtonStyler.buildCategoryJson(theme.categoryData)
        val items = ThemeHelper.parseCategories(raw)
        httpDataLoader = FilterAdapter(items, selections, otConfig, theme, this)
        filterList.adapter = httpDataLoader
        themeConfig?.let { cfg ->
            val bgColor = cfg.backgroundColor
            // Color.parseColor throws IllegalArgumentException on a malformed color string. The
            // same color fills both the list and footer backgrounds.
            filterLayout.setBackgroundColor(Color.parseColor(bgColor))
            footerLayout.setBackgroundColor(Color.parseColor(bgColor))
            cfg.cancelStyle.let { btn ->
                cancelText.text = btn.text
                val font = btn.font
                val config = otConfig
                val fontName = font.fontName
                // A typeface from otConfig's map is used only when fontName is non-empty and
                // otConfig is set; it wins over family and style.
                val otTypeFace = if (!CommonUtils.isNullOrEmpty(fontName) && config != null) config.getOtTypeFaceMap(fontName) else null
                if (otTypeFace != null) {
                    cancelText.typeface = otTypeFace
                } else {
                    var style = font.fontStyle
                    // A style of -1 means keep the view's current style. For example, a bold
                    // typeface gives style 1 (Typeface.BOLD), which is then passed to
                    // Typeface.create.
                    if (style == -1) {
                        val typeface = cancelText.typeface
                        if (typeface != null) style = typeface.style
                    }
                    // With no font family, the current typeface is re-created with the chosen
                    // style.
                    cancelText.typeface = if (!CommonUtils.isNullOrEmpty(font.fontFamily)) Typeface.create(font.fontFamily, style)
                    else Typeface.create(cancelText.typeface, style)
                }
                // The size string is converted with toFloat, so a non-numeric value throws
                // NumberFormatException. The TextView setter reads it in sp.
                if (!CommonUtils.isNullOrEmpty(font.textSize)) cancelText.textSize = font.textSize.toFloat()
                if (!CommonUtils.isNullOrEmpty(btn.textColor)) cancelText.setTextColor(Color.parseColor(btn.textColor))
                if (!CommonUtils.isNullOrEmpty(btn.textStyle))
                    // textStyle is a numeric string; toInt throws on anything else.
                    ConsentEventBus.applyTextStyle(cancelText, btn.textStyle.toInt())
            }
            cfg.applyStyle.let { btn ->
                okBtn.text = btn.text()
                val font = btn.font
                val config = otConfig
                val fontName = font.fontName
                val otTypeFace = if (!CommonUtils.isNullOrEmpty(fontName) && config != null) config.getOtTypeFaceMap(fontName) else null
                if (otTypeFace != null) {
                    okBtn.typeface = otTypeFace
                } else {
                    var style = font.fontStyle
                    if (style == -1) {
                        val typeface = okBtn.typeface
                        if (typeface != null) style = typeface.style
                    }
                    okBtn.typeface = if (!CommonUtils.isNullOrEmpty(font.fontFamily)) Typeface.create(font.fontFamily, style)
                    else Typeface.create(okBtn.typeface, style)
                }
                // The apply button follows the same font rules as the cancel text. Its border
                // style and color are then applied through ConsentEventBus.
                if (!CommonUtils.isNullOrEmpty(btn.font.textSize)) okBtn.textSize = btn.font.textSize.toFloat()
                if (!CommonUtils.isNullOrEmpty(btn.textColor())) okBtn.setTextColor(Color.parseColor(btn.textColor()))
                ConsentEventBus.applyButtonStyle(appContext, okBtn, btn, btn.borderStyle, btn.borderColor)
            }
            // The divider keeps its layout color unless the theme gives one.
            if (!CommonUtils.isNullOrEmpty(cfg.dividerColor))
                dividerView.setBackgroundColor(Color.parseColor(cfg.dividerColor))
        }
        return inf
    }

    /**
     * Clicks from any other view id are ignored.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_apply_filter -> {
                // Emptiness is taken before the list is handed to the view model, so the empty
                // flag and updateFilterState always agree.
                val empty = httpDataLoader.selectedItems.isEmpty()
                val fragment = resultListener.fragment
                val selectedCategories = httpDataLoader.selectedItems
                fragment.viewModel().selectedCategories.value = selectedCategories
                fragment.viewModel().isCategoryFilterEmpty = empty
                fragment.viewModel().applyFilter()
                fragment.updateFilterState(empty)
                val allConsented = fragment.viewModel().allVendorsConsented()
                // showSelectAll is a string. Only "true" (in any case) lets the checkbox follow
                // allVendorsConsented, and null or any other value unchecks it. For example,
                // "TRUE" with every vendor consented gives a checked box, while "yes" gives an
                // unchecked one.
                fragment.setSelectAllChecked(
                    if (!java.lang.Boolean.parseBoolean(fragment.viewModel().showSelectAll)) false else allConsented
                )
                F0()
            }
            R.id.ot_cancel_filter -> {
                // Cancel writes nothing to the view model, so the filter that was last applied
                // stays in effect.
                selections = defaultSelection
                F0()
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        H = true
        // bottomSheetDialog is never assigned in this class and may be null when it is passed
        // here.
        FilterUiHelper.applyBottomSheetLayout(appContext, bottomSheetDialog)
    }

    companion object {
        private const val DEFAULT_FLAG = 0
    }
}
