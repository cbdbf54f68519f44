/*
 * Fetches the child profiles configuration with a single GraphQL query and reduces it to an
 * isEnabled flag. Query failures are rethrown after conversion by toRemoteApiException. When the
 * misc node or its configuration is absent, the method falls back to isEnabled false. It therefore
 * never returns null.
 */
package se.tv4.tv4play.api.clientgateway.impl

import com.apollographql.apollo3.ApolloClient
import com.apollographql.apollo3.exception.ApolloException
import se.tv4.tv4play.api.clientgateway.ChildProfilesConfigurationApi
import se.tv4.tv4play.api.util.toRemoteApiException
import se.tv4.tv4play.api.util.unwrapData
import se.tv4.tv4play.domain.model.account.ChildProfilesConfiguration
import se.tv4.tv4play.gatewayapi.graphql.ChildProfilesConfigurationQuery
import timber.log.Timber

class ChildProfilesConfigurationApiImpl(
    val apolloClient: ApolloClient,
) : ChildProfilesConfigurationApi {

    override suspend fun getChildProfilesConfiguration(): ChildProfilesConfiguration {
        val result = try {
            apolloClient.query(ChildProfilesConfigurationQuery()).execute()
        } catch (e: ApolloException) {
            throw e.toRemoteApiException()
        }

        val childProfilesConfiguration = result.unwrapData().misc?.childProfilesConfiguration

        childProfilesConfiguration?.let {
            Timber.d("Just fetched userPackage $it")

            // The labeled return exits the whole function from inside let, so the fallback below
            // runs only when the configuration is null.
            return@getChildProfilesConfiguration ChildProfilesConfiguration(
                isEnabled = it.isEnabled,
            )
        }

        return ChildProfilesConfiguration(
            isEnabled = false,
        )
    }
}
