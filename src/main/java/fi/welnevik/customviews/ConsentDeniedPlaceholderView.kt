/*
 * Card that explains denied consent and offers a button to reopen the consent dialog. The init
 * block styles the card and inflates its layout into itself, and the lazy binding then binds to
 * those children. setConsentTypeText puts the consent type, in bold, into the description and
 * wires the button to show the dialog from the hosting activity.
 */
package fi.welnevik.customviews

import android.content.Context
import android.content.ContextWrapper
import android.text.Spannable
import android.text.SpannableString
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.core.content.res.ResourcesCompat
import fi.welnevik.R
import fi.welnevik.util.TypefaceSpan
import common.ConsentManager
import i3.ConsentDeniedBinding

class ConsentDeniedPlaceholderView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0,
) : CardView(context, attrs, defStyleAttr) {
    /**
     * The binding is lazy so that it binds only after init has inflated the children into this
     * view.
     */
    val binding: ConsentDeniedBinding by lazy {
        ConsentDeniedBinding.bind(this)
    }

    init {
        radius = context.resources.getDimensionPixelOffset(R.dimen.consent_not_given_corner_radius).toFloat()
        elevation = context.resources.getDimensionPixelOffset(R.dimen.consent_not_given_elevation).toFloat()
        LayoutInflater.from(context).inflate(R.layout.consent_denied, this, true)
    }

    fun setConsentTypeText(consentTypeText: String) {
        val boldFace = ResourcesCompat.getFont(context, R.font.fs_emeric_medium)

        val text = context.getString(R.string.dialog_consent_denied_description, consentTypeText)
        val spannable = SpannableString(text)
        // Only the first occurrence is bolded, and if the formatted text does not contain it, no
        // span is set.
        val consentTypeIndex = text.indexOf(consentTypeText)
        if (consentTypeIndex >= 0) {
            spannable.setSpan(TypefaceSpan(boldFace), consentTypeIndex, consentTypeIndex + consentTypeText.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        }
        binding.description.text = spannable

        binding.button.setOnClickListener(::openConsentDialog)
    }

    private fun openConsentDialog(view: View) {
        val activity = findActivity(context)
        if (activity != null) {
            ConsentManager.getInstance(context.applicationContext).showConsentDialog(activity)
        }
    }

    /**
     * Walks ContextWrapper base contexts until it finds an AppCompatActivity, and returns null if
     * the chain ends without one.
     */
    fun findActivity(context: Context): AppCompatActivity? {
        return context as? AppCompatActivity ?: (context as? ContextWrapper)?.baseContext?.let(::findActivity)
    }
}
