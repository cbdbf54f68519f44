/*
 * Turns a playback language track into the text shown for it in the player UI, in either a short
 * or a full wording. The one composable extension checks the track's purpose first. It then cuts
 * the language tag down to its leading run of letters and looks that code up in one of two
 * string-resource tables. When no entry matches, it falls back to the bare code. Because it reads
 * resources through stringResource, it can only be called from inside a composition.
 */
package se.tv4.nordicplayer.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import fi.welnevik.R
import se.tv4.nordicplayer.state.LanguageTrack
import se.tv4.nordicplayer.state.LanguageTrackPurpose

/**
 * Returns null only when the track has no language and its purpose is not
 * DESCRIBES_MUSIC_AND_SOUND; in every other case it returns a label, either a localized resource
 * string or the raw code. isShortenedForm picks between the short and the full resource for the
 * same case.
 */
@Composable
fun LanguageTrack.languageTrackLabel(isShortenedForm: Boolean): String? =
    if (this.purpose == LanguageTrackPurpose.DESCRIBES_MUSIC_AND_SOUND) {
        if (isShortenedForm) {
            stringResource(R.string.player_language_role_direct_short)
        } else {
            stringResource(R.string.language_role_direct)
        }
    } else if (this.language != null) {
        // Leading letters only, e.g. "en" from "en-US"
        val language = this.language.split("[^a-zA-Z]".toRegex()).firstOrNull()
        // Kotlin's split always returns at least one element, so a non-null tag always gets here
        // with a string. An empty tag gives "", and a tag that starts with a non-letter, such as
        // "-en", also gives "". That "" matches no branch and comes back unchanged as the label.
        if (language != null) {
            if (isShortenedForm) {
                // Matching is exact and case-sensitive. "sv-SE" becomes "sv" and finds its short
                // resource, but "SV-se" gives "SV", which no branch matches, so "SV" itself is
                // shown. Codes longer than two letters resolve only where they are listed.
                when (language) {
                    "ar" -> stringResource(R.string.language_ar_short)
                    "bg" -> stringResource(R.string.language_bg_short)
                    "cs" -> stringResource(R.string.language_cs_short)
                    "da" -> stringResource(R.string.language_dk_short)
                    "de" -> stringResource(R.string.language_de_short)
                    "el" -> stringResource(R.string.language_el_short)
                    "en" -> stringResource(R.string.language_en_short)
                    "es" -> stringResource(R.string.language_es_short)
                    "et" -> stringResource(R.string.language_et_short)
                    "fa" -> stringResource(R.string.language_fa_short)
                    "fi" -> stringResource(R.string.language_fi_short)
                    "fr" -> stringResource(R.string.language_fr_short)
                    "he" -> stringResource(R.string.language_he_short)
                    "hi" -> stringResource(R.string.language_hi_short)
                    "hr" -> stringResource(R.string.language_hr_short)
                    "hu" -> stringResource(R.string.language_hu_short)
                    "is" -> stringResource(R.string.language_is_short)
                    "it" -> stringResource(R.string.language_it_short)
                    "ja" -> stringResource(R.string.language_ja_short)
                    "lt" -> stringResource(R.string.language_lt_short)
                    "lv" -> stringResource(R.string.language_lv_short)
                    "mk" -> stringResource(R.string.language_mk_short)
                    "nl" -> stringResource(R.string.language_nl_short)
                    "no" -> stringResource(R.string.language_no_short)
                    "pl" -> stringResource(R.string.language_pl_short)
                    "pt" -> stringResource(R.string.language_pt_short)
                    "qd" -> stringResource(R.string.language_qd_short)
                    "ro" -> stringResource(R.string.language_ro_short)
                    "ru" -> stringResource(R.string.language_ru_short)
                    "sk" -> stringResource(R.string.language_sk_short)
                    "sl" -> stringResource(R.string.language_sl_short)
                    "sq" -> stringResource(R.string.language_sq_short)
                    "sr" -> stringResource(R.string.language_sr_short)
                    "sv" -> stringResource(R.string.language__sv_short)
                    "tr" -> stringResource(R.string.language_tr_short)
                    "uk" -> stringResource(R.string.language_uk_short)
                    "zh" -> stringResource(R.string.language_zh_short)
                    "qad" -> stringResource(R.string.language_qad_short)
                    "qaf" -> stringResource(R.string.language__qaf)
                    "qag" -> stringResource(R.string.language__qag)
                    "qhi" -> stringResource(R.string.language_qhi_short)
                    "qol" -> stringResource(R.string.language__qol)
                    "qvi" -> stringResource(R.string.language_qvi_short)
                    else -> language
                }
            } else {
                // The full-form table follows the short one with two additions. "nb" resolves to
                // the same resource as "no", and "qai" has an entry only here. In short form both
                // of these reach the else branch and show the raw code.
                when (language) {
                    "ar" -> stringResource(R.string.language_ar)
                    "bg" -> stringResource(R.string.language_bg)
                    "cs" -> stringResource(R.string.language_cs)
                    "da" -> stringResource(R.string.language_dk)
                    "de" -> stringResource(R.string.language__de)
                    "el" -> stringResource(R.string.language_el)
                    "en" -> stringResource(R.string.language__en)
                    "es" -> stringResource(R.string.language__es)
                    "et" -> stringResource(R.string.language_et)
                    "fa" -> stringResource(R.string.language_fa)
                    "fi" -> stringResource(R.string.language__fi)
                    "fr" -> stringResource(R.string.language__fr)
                    "he" -> stringResource(R.string.language_he)
                    "hi" -> stringResource(R.string.language_hi)
                    "hr" -> stringResource(R.string.language_hr)
                    "hu" -> stringResource(R.string.language_hu)
                    "is" -> stringResource(R.string.language_is)
                    "it" -> stringResource(R.string.language_it)
                    "ja" -> stringResource(R.string.language_ja)
                    "lt" -> stringResource(R.string.language_lt)
                    "lv" -> stringResource(R.string.language_lv)
                    "mk" -> stringResource(R.string.language_mk)
                    "nb" -> stringResource(R.string.language_no)
                    "nl" -> stringResource(R.string.language__nl)
                    "no" -> stringResource(R.string.language_no)
                    "pl" -> stringResource(R.string.language_pl)
                    "pt" -> stringResource(R.string.language_pt)
                    "qd" -> stringResource(R.string.language_qd)
                    "ro" -> stringResource(R.string.language_ro)
                    "ru" -> stringResource(R.string.language_ru)
                    "sk" -> stringResource(R.string.language_sk)
                    "sl" -> stringResource(R.string.language_sl)
                    "sq" -> stringResource(R.string.language_sq)
                    "sr" -> stringResource(R.string.language_sr)
                    "sv" -> stringResource(R.string.language__sv)
                    "tr" -> stringResource(R.string.language_tr)
                    "uk" -> stringResource(R.string.language_uk)
                    "zh" -> stringResource(R.string.language_zh)
                    "qad" -> stringResource(R.string.language_qad)
                    "qaf" -> stringResource(R.string.language__qaf)
                    "qag" -> stringResource(R.string.language__qag)
                    "qai" -> stringResource(R.string.language__qai)
                    "qhi" -> stringResource(R.string.language_qhi)
                    "qol" -> stringResource(R.string.language__qol)
                    "qvi" -> stringResource(R.string.language_qvi)
                    else -> language
                }
            }
        } else {
            null
        }
    } else {
        // With no language tag and no music-and-sound purpose there is nothing to label, so
        // callers get null and must handle a missing label.
        null
    }
