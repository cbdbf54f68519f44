/*
 * Fetches terms documents with one GraphQL query and turns each gateway entry into a domain Terms,
 * keeping only user terms and privacy policy. Apollo failures become RemoteApiException before the
 * data is unwrapped, and entries of any other type are logged and dropped without failing the
 * call.
 */
package se.tv4.tv4play.api.clientgateway.impl

import com.apollographql.apollo3.ApolloClient
import com.apollographql.apollo3.exception.ApolloException
import se.tv4.tv4play.api.clientgateway.TermsApi
import se.tv4.tv4play.api.util.RemoteApiException
import se.tv4.tv4play.api.util.toRemoteApiException
import se.tv4.tv4play.api.util.unwrapData
import se.tv4.tv4play.domain.model.account.Terms
import se.tv4.tv4play.domain.model.account.TermsType
import se.tv4.tv4play.gatewayapi.graphql.TermsQuery
import timber.log.Timber
import se.tv4.tv4play.gatewayapi.graphql.type.TermsType as GatewayTermsType

internal class TermsApiImpl(private val apolloClient: ApolloClient) : TermsApi {
    override suspend fun fetchTerms(): List<Terms> {
        val apolloResponse = try {
            apolloClient.query(TermsQuery()).execute()
        } catch (e: ApolloException) {
            // Rethrowing as RemoteApiException means callers of TermsApi see this type rather than
            // ApolloException for query failures.
            throw e.toRemoteApiException()
        }
        return apolloResponse
            .unwrapData()
            .terms
            .mapNotNull {
                val terms = it.terms
                // For example, a response with USER_TERMS, PRIVACY_POLICY and one unrecognised
                // type yields a list of two Terms, in response order.
                val termsType = when (terms.type) {
                    GatewayTermsType.USER_TERMS -> TermsType.USER_TERMS
                    GatewayTermsType.PRIVACY_POLICY -> TermsType.PRIVACY_POLICY
                    else -> {
                        // Unknown terms types are logged and skipped
                        Timber.e(RemoteApiException("Unexpected terms type ${terms.type.rawValue}"), "Failed to map terms")
                        return@mapNotNull null
                    }
                }
                Terms(
                    type = termsType,
                    date = terms.date,
                    url = terms.url
                )
            }
    }
}
