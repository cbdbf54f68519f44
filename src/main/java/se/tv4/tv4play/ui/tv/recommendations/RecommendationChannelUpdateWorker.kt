package se.tv4.tv4play.ui.tv.recommendations

import android.content.Context
import androidx.annotation.RequiresApi
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

@RequiresApi
class RecommendationChannelUpdateWorker(
	context: Context,
	workerParameters: WorkerParameters
) : CoroutineWorker(context, workerParameters), KoinComponent {

	/**
	 * Koin injects this lazily because WorkManager builds the worker from only its context and
	 * parameters.
	 */
	private val updater: RecommendationChannelUpdater by inject()

	override suspend fun doWork(): Result {
		// Periodic work stays scheduled after a failed run, so the next interval tries again.
		return if (updater.update()) Result.success() else Result.failure()
	}
}
