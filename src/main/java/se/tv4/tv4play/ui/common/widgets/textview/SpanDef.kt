/*
 * Describes one annotated range of a string resource and the style, color or replacement text to
 * apply there.
 */
package se.tv4.tv4play.ui.common.widgets.textview

class SpanDef(
    val annotationValue: String,
    val replacementText: String?,
    val colorRes: Int?,
    val textStyle: Int?,
) {
    val annotationKey = "link"
    val underlined = false
    val onClick: (() -> Unit)? = null
}
