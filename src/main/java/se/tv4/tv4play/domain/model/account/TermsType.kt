package se.tv4.tv4play.domain.model.account

/**
 * Two kinds of legal text: the user terms and the privacy policy.
 */
enum class TermsType {
    USER_TERMS,
    PRIVACY_POLICY,
}
