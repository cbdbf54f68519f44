/*
 * Ends the coroutine suspended in FirebaseRemoteConfigApi.loadConfig once the fetch-and-activate
 * chain completes. On success it maps the activated FirebaseRemoteConfig through the api's mapper
 * and resumes with that RemoteConfig. On failure it resumes with a FirebaseApiException.
 */
package se.tv4.tv4play.api.remoteconfig.impl

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import kotlin.Result
import kotlin.coroutines.Continuation
import se.tv4.tv4play.api.util.FirebaseApiException
import se.tv4.tv4play.domain.model.config.RemoteConfig
import timber.log.Timber

internal class LoadConfigListener(
    private val api: FirebaseRemoteConfigApi,
    private val config: FirebaseRemoteConfig,
    private val continuation: Continuation<RemoteConfig>
) : OnCompleteListener<Boolean> {
    override fun onComplete(task: Task<Boolean>) {
        try {
            // A failed task skips the mapper and reaches the throw; if the task has no exception,
            // an "Unknown cause" exception is thrown instead.
            task.takeIf { it.isSuccessful }?.let {
                api.mapper.fromFirebaseConfig(config)
            }?.also {
                Timber.d("Loaded firebase remote config $it")
                continuation.resumeWith(Result.success(it))
            } ?: throw (task.exception ?: Exception("Unknown cause"))
        } catch (ex: Exception) {
            // Catches both the task's error and any mapper exception, wrapping either one as the
            // cause.
            continuation.resumeWith(Result.failure(FirebaseApiException("Failed loading firebase remote config", ex)))
        }
    }
}
