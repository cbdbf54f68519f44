/*
 * Pairs a TermsType with its date string and its URL.
 */
package se.tv4.tv4play.domain.model.account

data class Terms(val type: TermsType, val date: String, val url: String)
