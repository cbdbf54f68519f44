package se.tv4.tv4play.api.clientgateway

import se.tv4.tv4play.domain.model.account.Terms

/**
 * Loads every Terms entry in one suspending call.
 */
interface TermsApi {
    suspend fun fetchTerms(): List<Terms>
}
