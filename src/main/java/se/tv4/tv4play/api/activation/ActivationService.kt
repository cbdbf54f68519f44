/*
 * Declares two-step device activation: initActivation gets codes for a device id, and
 * finishActivation exchanges them for tokens or null.
 */
package se.tv4.tv4play.api.activation

import se.tv4.tv4play.domain.model.account.FinishActivationResult
import se.tv4.tv4play.domain.model.account.InitActivationResult

interface ActivationService {
    suspend fun initActivation(deviceId: String): InitActivationResult

    suspend fun finishActivation(
        deviceCode: String,
        userCode: String,
        clientId: String
    ): FinishActivationResult?
}
