/*
 * Declares the content-page tabs, and each one carries the string resource for its title.
 */
package se.tv4.tv4play.ui.mobile.cdp.viewmodel

import androidx.annotation.StringRes
import fi.welnevik.R

enum class CdpPageTab(@StringRes private val tabStringRes: Int) {
    Episodes(R.string.program_page__tabs__episodes__title),
    Voting(R.string.program_page__tabs__vote),
    Clips(R.string.program_page__tabs__clips),
    Details(R.string.program_page__tabs__details),
    SimilarTitles(R.string.program_page__similar_titles);

    /**
     * The annotation lets lint check the getter, while the constructor parameter stays private.
     */
    @get:StringRes
    val stringRes = tabStringRes
}
