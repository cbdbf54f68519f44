/*
 * Declares a single suspend call that fetches the child profiles configuration.
 */
package se.tv4.tv4play.api.clientgateway

import se.tv4.tv4play.domain.model.account.ChildProfilesConfiguration

interface ChildProfilesConfigurationApi {
    suspend fun getChildProfilesConfiguration(): ChildProfilesConfiguration
}
