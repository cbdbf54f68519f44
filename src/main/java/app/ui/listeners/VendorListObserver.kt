/*
 * Reacts to observed updates for the vendor screen, choosing the work by the tag fixed at
 * construction. Tags 1 to 3 hand a list to the R0, S0 or T0 adapter. Tag 0 takes a k_2 and
 * restyles and rewires the whole screen, rebuilds the adapters and then opens the section named by
 * U0().i. Any other tag sets switch binding.c from a Boolean. Colour strings go through
 * Color.parseColor, which throws on a malformed value.
 */
package app.ui.listeners

import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import clicks.VendorToggleListener
import app.listeners.ClickDispatcher
import a.a.a.a.a.c.d
import a.a.a.a.a.c.u
import a.a.a.a.b.a.k_2
import a.a.a.a.b.b.f
import app.consent.banner.n
import com.onetrust.otpublishers.headless.Internal.Log.OTLogger
import fi.welnevik.R

class VendorListObserver(val vendorsFragment: n, val tag: Int) :
    Observer<Any?> {
    override fun onChanged(data: Any?) {
        when (tag) {
            // Tags 1 to 3 give the list to whichever adapter the field holds at that moment. Tag 0
            // reassigns R0 each time, but reassigns S0 and T0 only when their flags are on.
            1 -> vendorsFragment.R0.submitList(data as List<Nothing>)
            2 -> vendorsFragment.S0.submitList(data as List<Nothing>)
            3 -> vendorsFragment.T0.submitList(data as List<Nothing>)
            0 -> {
                val vendorListData: k_2 = data as k_2
                val binding = vendorsFragment.N0().b
                // Apply the styles for common components
                val filterIcon = vendorListData.b_3.t

                // filter icon contentDescription
                val filterLabel = if (!vendorsFragment.U0().j() || !vendorsFragment.U0().i()) {
                    // The outer test is false only when both j() and i() are true, and that case
                    // goes straight to the tinted branch. Otherwise the icon is tinted only if map
                    // l has entries and i equals "general" ignoring case. For example, j() false,
                    // two entries in l and i "General" give the tint, V0(true) and label b_3,
                    // while an empty l gives V0(false) and label c.
                    if (!(u.c(vendorsFragment.U0().l) as Map<*, *>).isEmpty() && "general".equals(
                            u.c(vendorsFragment.U0().i) as String?,
                            true
                        )) {
                        binding.h.drawable.setTint(Color.parseColor(vendorListData.c))
                        vendorsFragment.V0(true, vendorListData)
                        // The logged count comes from map k, not from map l, which is tested
                        // above.
                        OTLogger.a(3, "VendorsList", "selectedFilterMap = " + (u.c(vendorsFragment.U0().k) as Map<*, *>).size)
                        filterIcon.b_3 ?: ""
                    } else {
                        vendorsFragment.V0(false, vendorListData)
                        filterIcon.c ?: ""
                    }
                } else {
                    binding.h.drawable.setTint(Color.parseColor(vendorListData.c))
                    vendorsFragment.V0(true, vendorListData)
                    OTLogger.a(3, "VendorsList", "selectedFilterMap = " + (u.c(vendorsFragment.U0().k) as Map<*, *>).size)
                    filterIcon.b_3 ?: ""
                }
                // Label and suffix are joined with no separator, and a null suffix adds nothing.
                binding.h.contentDescription = filterLabel + (filterIcon.a ?: "")

                binding.i.apply {
                    f.l(vendorsFragment.s0(), this)
                    // When isShowConfirmMyChoice is not true, or K0 is null, button n is removed
                    // from the layout with GONE, while bar i goes INVISIBLE and keeps its space.
                    val showConfirmMyChoice = vendorsFragment.K0?.isShowConfirmMyChoice == true
                    binding.n.visibility = if (showConfirmMyChoice) View.VISIBLE else View.GONE
                    visibility = if (showConfirmMyChoice) View.VISIBLE else View.INVISIBLE

                }
                var mBackgroundColor = vendorsFragment.U0().g()
                binding.o.setBackgroundColor(Color.parseColor(mBackgroundColor))
                binding.i.setBackgroundColor(Color.parseColor(mBackgroundColor))
                binding.p.setBackgroundColor(Color.parseColor(vendorListData.e))
                vendorsFragment.s0()
                binding.j.layoutManager =
                    LinearLayoutManager(binding.j.context)
                // The three visibilities change only when d.g(...) is true; otherwise l, e and f
                // keep their layout values. For example, a false Google flag (a missing key reads
                // as false) and a true general flag leave l and e visible and f gone, and two
                // false flags hide all three.
                if (d.g(vendorsFragment.U0().c.n())) {
                    val isGoogleVendorsEnabled = vendorsFragment.U0().c.a_4.a()
                        .getBoolean("OT_GOOGLE_VENDORS_ENABLED_STATE", false)
                    val isGeneralVendorsEnabled = vendorsFragment.U0().c.b.c()

                    binding.l.visibility =
                        if (isGoogleVendorsEnabled || isGeneralVendorsEnabled) View.VISIBLE else View.GONE
                    binding.e.visibility =
                        if (isGeneralVendorsEnabled) View.VISIBLE else View.GONE
                    binding.f.visibility =
                        if (isGoogleVendorsEnabled) View.VISIBLE else View.GONE
                }
                // This listener is attached before isChecked is set further down, so that
                // assignment triggers it whenever the state actually changes.
                binding.c.setOnCheckedChangeListener(VendorToggleListener(5, vendorsFragment, vendorListData))
                binding.d.setOnClickListener(VendorClickListener(vendorsFragment, 0))
                binding.n.setOnClickListener(VendorClickListener(vendorsFragment, 1))
                binding.c.setOnClickListener(
                    ClickDispatcher(
                        9, vendorsFragment, binding
                    )
                )
                // Tags 0, 1 and 2 match the branches in VendorClickListener: d, n (the branch that
                // calls saveConsent) and h, which shows the O0 dialog.
                binding.h.setOnClickListener(VendorClickListener(vendorsFragment, 2))

                // Buttons g, f and e call Y0, X0 and W0, the same three methods chosen from U0().i
                // at the end of this branch.
                binding.g.setOnClickListener(
                    VendorItemClickListener(
                        vendorsFragment, vendorListData, 0
                    )
                )
                binding.f.setOnClickListener(
                    VendorItemClickListener(
                        vendorsFragment, vendorListData, 1
                    )
                )

                binding.e.setOnClickListener(
                    VendorItemClickListener(
                        vendorsFragment, vendorListData, 2
                    )
                )


                val searchView = binding.k
                // The view is not iconified and is expanded at once, then focus is cleared so the
                // field appears open without starting focused.
                searchView.setIconifiedByDefault(false)
                searchView.onActionViewExpanded()
                searchView.clearFocus()
                searchView.setOnQueryTextListener(n.c(vendorsFragment))
                searchView.setOnCloseListener(VendorFilterCallback(vendorsFragment, 3))
                val searchBar = vendorListData.n
                // Set placeholder text
                val placeholderText = searchBar.i
                // An empty placeholder leaves the existing hint in place, and the colour settings
                // below likewise skip null or empty strings.
                if (placeholderText.isNotEmpty()) {
                    searchView.queryHint = placeholderText
                }
                // Set text color
                val textColor = searchBar.b
                if (!textColor.isNullOrEmpty()) {
                    searchView.findViewById<EditText>(R.id.search_src_text)
                        .setTextColor(Color.parseColor(textColor))
                }
                // Set placeholder text color
                val hintColor = searchBar.c
                if (!hintColor.isNullOrEmpty()) {
                    searchView.findViewById<EditText>(R.id.search_src_text)
                        .setHintTextColor(Color.parseColor(hintColor))
                }
                // Set search icon color
                val iconColor = searchBar.d
                if (!iconColor.isNullOrEmpty()) {
                    searchView.findViewById<ImageView>(R.id.search_mag_icon)
                        .setColorFilter(Color.parseColor(iconColor), PorterDuff.Mode.SRC_IN)
                }
                // Set clear icon color
                val clearColor = searchBar.f
                if (!clearColor.isNullOrEmpty()) {
                    searchView.findViewById<ImageView>(R.id.search_close_btn)
                        .setColorFilter(
                            Color.parseColor(clearColor), PorterDuff.Mode.SRC_IN
                        )
                }
                // The GradientDrawable assigned to the same frame below replaces this border
                // resource.
                searchView.findViewById<View>(R.id.search_edit_frame).setBackgroundResource(
                    // Set border
                    R.drawable.ot_search_border
                )

                val weight = searchBar.g
                val borderColor = searchBar.e
                val fillColor = searchBar.a
                val cornerRadius = searchBar.h

                val shape = GradientDrawable().apply {
                    // Weight and corner radius are forced non-null with !!, so a null in either
                    // throws. Border and fill colours get no empty check, unlike the colours
                    // above.
                    setStroke(weight!!.toInt(), Color.parseColor(borderColor))
                    setShape(GradientDrawable.RECTANGLE)
                    setColor(Color.parseColor(fillColor))
                    setCornerRadius(cornerRadius!!.toFloat())
                }

                searchView.findViewById<View>(R.id.search_edit_frame).apply {
                    background = shape
                }

                // Label g keeps its previous text when o is null, while f always takes p.
                vendorListData.o?.let { binding.g.text = it }
                binding.f.text = vendorListData.p
                binding.c.apply {
                    contentDescription = vendorListData.q
                    // Forcing the switch on fires the VendorToggleListener attached above if the
                    // switch was off, and then T0(true, ...) is called with the same data.
                    isChecked = true
                    vendorsFragment.T0(true, vendorListData)
                }
                // The label override falls back twice: an empty b_3 on h's i becomes null, and a
                // null is then replaced by h's s.
                var vendorListViewLabelOverride =
                    (u.c(vendorsFragment.U0().h) as k_2).i.b_3
                if (vendorListViewLabelOverride.isNullOrEmpty()) vendorListViewLabelOverride = null
                if (vendorListViewLabelOverride == null) vendorListViewLabelOverride =
                    (u.c(vendorsFragment.U0().h) as k_2).s
                var buttonProperty = vendorListData.i
                u.m(
                    binding.n, buttonProperty.a, vendorsFragment.K0
                )
                binding.n.text = buttonProperty.a()
                a.a.a.a.b.g.d.h(
                    binding.n, buttonProperty.a.b_3
                )

                val accessibility = buttonProperty.c()
                // An empty or null accessibility text from c() falls back to vendorListData.j.
                u.n(binding.n, if (accessibility.isNullOrEmpty()) vendorListData.j else accessibility)
                f.k(
                    binding.n.context,
                    binding.n,
                    buttonProperty,
                    vendorListViewLabelOverride,
                    buttonProperty.d
                )
                binding.d.setColorFilter(
                    Color.parseColor(vendorListData.r), PorterDuff.Mode.SRC_IN
                )
                val vendorPageHeader = vendorListData.t
                with(binding.b) {
                    setTextColor(Color.parseColor(vendorPageHeader.a.c))
                    a.a.a.a.b.g.d.h(
                        this, vendorPageHeader.a.a.b_3
                    )
                    a.a.a.a.b.g.d.c(
                        this, vendorPageHeader.a.a, vendorsFragment.K0
                    )
                    text = vendorPageHeader.a.e
                    setBackgroundColor(Color.parseColor(vendorsFragment.U0().g()))
                }
                binding.m.setBackgroundColor(Color.parseColor(vendorsFragment.U0().g()))
                val footerText = vendorListData.l
                a.a.a.a.b.g.d.a(
                    binding.m,
                    vendorListData.u,
                    footerText,
                    vendorsFragment.K0,
                    View.GONE
                )
                // Create the iab vendor adapter
                vendorsFragment.R0 = a.a.a.a.b.f.n(
                    vendorListData,
                    vendorsFragment.K0,
                    a.a.a.a.b.h.o(vendorsFragment),
                    a.a.a.a.b.h.p(vendorsFragment)
                )
                // Create google vendor adapter only if Google vendors are enabled
                if (vendorsFragment.U0().c.a_4.a()
                        .getBoolean("OT_GOOGLE_VENDORS_ENABLED_STATE", false)) {
                    // S0 is replaced only while the Google flag is true; otherwise it keeps its
                    // earlier value, and tag 2 updates still go to it.
                    vendorsFragment.S0 = a.a.a.a.b.f.t(
                        vendorListData,
                        vendorsFragment.K0,
                        a.a.a.a.b.h.q_2(vendorsFragment),
                        a.a.a.a.b.h.r(vendorsFragment)
                    )
                }

                if (vendorsFragment.U0().c.b.c())
                {
                    // b() runs before a_4 is read, and a_4 then becomes the text of section button
                    // e.
                    val generalVendorHelper = a.a.a.a.a.c.k_2(vendorsFragment.s0())
                    generalVendorHelper.b()
                    binding.e.text = generalVendorHelper.a_4
                    // When d.g(...) is false, the visibility block above was skipped, and
                    // h("general") is called here instead.
                    if (!d.g(vendorsFragment.U0().c.n())) {
                        vendorsFragment.U0().h("general")
                    }

                    val isGeneralToggleConfigured : Boolean
                    = vendorsFragment.U0().c.b.a_4.a().getBoolean(
                        "OT_GENERAL_VENDORS_TOGGLE_CONFIGURED",false)

                    // T0 is rebuilt only under the same c.b.c() flag that decides e's visibility
                    // above, and the toggle-configured flag defaults to false.
                    vendorsFragment.T0 = a.a.a.a.b.f.s(
                        vendorListData,
                        vendorsFragment.K0,
                        isGeneralToggleConfigured,
                        a.a.a.a.b.h.s(vendorsFragment),
                        a.a.a.a.b.h.t(vendorsFragment)
                    ) }
                // Matching ignores case and treats null as neither value: "GENERAL" selects W0,
                // "google" selects X0, and null or any other value selects Y0, matching buttons e,
                // f and g.
                if ("general".equals(u.c(vendorsFragment.U0().i) as String?, true)) {
                    vendorsFragment.W0(vendorListData)
                } else if ("google".equals(u.c(vendorsFragment.U0().i) as String?, true)) {
                    vendorsFragment.X0(vendorListData)
                }
                else {
                    vendorsFragment.Y0(vendorListData)
                }
            }
            else -> {
                // Other tags expect a Boolean, and a null or any other type throws here.
                vendorsFragment.N0().b.c.apply {
                    isChecked = data as Boolean
                }
            }
        }
    }
}
