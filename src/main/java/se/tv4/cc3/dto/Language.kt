/*
 * Pairs optional preferred and selected language values, both mutable and null by default.
 */
package se.tv4.cc3.dto

data class Language(
  var preferred: PreferredLanguage? = null,
  var selected: SelectedLanguage? = null
)
