/*
 * Fills a TextView from an annotated string resource, or hides it when the text is blank.
 * applySpans walks every Annotation in the resource text and matches each against the given
 * SpanDef entries by key and value. On a match it stacks click, style and color spans over that
 * range on a builder copy, and can swap the range's characters. If any SpanDef has a click
 * handler, a LinkMovementMethod is installed so taps reach the ClickableSpan built by
 * createClickableSpan.
 */
package se.tv4.tv4play.ui.common.widgets.textview

import android.text.Annotation
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.SpannedString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.View
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import se.tv4.tv4play.ui.common.widgets.view.hide
import se.tv4.tv4play.ui.common.widgets.view.show

fun TextView.applySpans(
    @StringRes textRes: Int,
    vararg spans: SpanDef
) {
    this.text = context?.let { context ->
        var text = context.getText(textRes) as Spanned
        var builder = SpannableStringBuilder(text)
        text.getSpans(0, text.length, Annotation::class.java).forEach { annotation ->
            spans.forEach { span ->
                if (annotation.key == span.annotationKey && annotation.value == span.annotationValue) {
                    val spanStart = text.getSpanStart(annotation)
                    val spanEnd = text.getSpanEnd(annotation)
                    span.onClick?.let {
                        builder.setSpan(
                            createClickableSpan(span),
                            spanStart,
                            spanEnd,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                    }
                    span.textStyle?.let { textStyle ->
                        builder.setSpan(
                            StyleSpan(textStyle),
                            spanStart,
                            spanEnd,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                    }
                    span.colorRes?.let { colorRes ->
                        builder.setSpan(
                            ForegroundColorSpan(ContextCompat.getColor(context, colorRes)),
                            spanStart,
                            spanEnd,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                    }

                    // Spans are set before the swap. For "Read terms now" with the annotation on
                    // 5..10, replacing with "the rules" moves " now" from 10 to 14.
                    span.replacementText?.let { replacementText ->
                        builder = builder.replace(spanStart, spanEnd, replacementText)
                        // Positions of later annotations are read from the updated text
                        text = SpannedString.valueOf(builder)
                    }
                }
            }
        }
        // When context is null the let yields null, and the view's text is set to null.
        SpannableString.valueOf(builder)
    }

    // One span with a click handler is enough to install the movement method.
    for (span in spans) {
        if (span.onClick != null) {
            this.movementMethod = LinkMovementMethod.getInstance()
            break
        }
    }
}

private fun createClickableSpan(span: SpanDef): ClickableSpan =
    object : ClickableSpan() {
        override fun onClick(widget: View) {
            span.onClick?.invoke()
        }

        override fun updateDrawState(ds: TextPaint) {
            // This skips ClickableSpan's default link color and underline, so the text keeps any
            // foreground color and is underlined only when the SpanDef asks for it.
            ds.isUnderlineText = span.underlined
        }
    }

fun TextView.setTextOrHide(text: CharSequence?) {
    // Null, empty and whitespace-only text all hide the view, and the previous text is left in
    // place.
    if (text == null || text.isBlank()) {
        this.hide()
    } else {
        this.text = text
        this.show()
    }
}
