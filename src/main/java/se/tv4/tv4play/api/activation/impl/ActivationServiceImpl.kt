/*
 * Implements device activation over ActivationRestApi and maps each response into a domain result.
 * initActivation sends the device id and copies the user code, device code and verification URL.
 * finishActivation sends both codes plus the client id and builds a token pair from the response
 * body. Both methods rethrow any failure as the result of toRemoteApiException, so callers handle
 * one exception form.
 */
package se.tv4.tv4play.api.activation.impl

import se.tv4.tv4play.api.account.impl.ActivationRestApi
import se.tv4.tv4play.api.account.impl.dtos.InitActivationRequest
import se.tv4.tv4play.api.account.impl.dtos.PollTokenRequest
import se.tv4.tv4play.api.activation.ActivationService
import se.tv4.tv4play.api.util.toRemoteApiException
import se.tv4.tv4play.domain.model.account.FinishActivationResult
import se.tv4.tv4play.domain.model.account.InitActivationResult

class ActivationServiceImpl(
    private val restApi: ActivationRestApi
) : ActivationService {

    override suspend fun initActivation(deviceId: String): InitActivationResult =
        try {
            val result = restApi.initActivation(InitActivationRequest(deviceId))
            InitActivationResult(
                userCode = result.userCode,
                deviceCode = result.deviceCode,
                verificationUrl = result.verificationUrl
            )
        } catch (e: Exception) {
            throw e.toRemoteApiException()
        }

    override suspend fun finishActivation(
        deviceCode: String,
        userCode: String,
        clientId: String
    ): FinishActivationResult? =
        try {
            val result = restApi.lookupActivationToken(
                PollTokenRequest(
                    deviceCode = deviceCode,
                    userCode = userCode,
                    clientId = clientId
                )
            )
            // A null body gives a null result instead of an exception, so callers must handle null
            // apart from failures.
            result.body()?.let {
                FinishActivationResult(
                    accessToken = it.accessToken,
                    refreshToken = it.refreshToken
                )
            }
        } catch (e: Exception) {
            throw e.toRemoteApiException()
        }
}
