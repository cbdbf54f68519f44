package se.tv4.tv4play.services.tracking.util

import java.util.Locale

/**
 * Transforms a string value into a lower-case "slug" with accented letters folded and
 * separators replaced by underscores. A null value gives an empty string.
 */
fun toSlug(value: String?): String =
    value?.run {
        // Order matters: "..." must be removed before "." turns into "_". Only the listed accents
        // are folded. For example, "Hej Då: Del 2" becomes "hej_da__del_2", which becomes
        // "hej_da_del_2".
        lowercase(Locale.ROOT)
            .replace("ç", "c")
            .replace("ö", "o")
            .replace("å", "a")
            .replace("ä", "a")
            .replace("è", "e")
            .replace("é", "e")
            .replace("ñ", "n")
            .replace(" ", "_")
            .replace(":", "_")
            .replace("...", "")
            .replace(".", "_")
            .replace("\"", "")
            .replace("!", "")
            .replace("?", "")
            .replace("=", "")
            .replace("*", "_")
            .replace("__", "_")
    }.orEmpty()
