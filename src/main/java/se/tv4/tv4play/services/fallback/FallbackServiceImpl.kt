/*
 * Produces a fallback page by downloading JSON over HTTP and parsing it with Gson. If the download
 * or the parsing throws, it reads a JSON file bundled in the app assets instead. All the work runs
 * on the IO dispatcher, and the remote error text is passed on only for logging.
 */
package se.tv4.tv4play.services.fallback

import android.content.Context
import com.google.gson.Gson
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import se.tv4.tv4play.domain.model.content.fallback.FallbackPage
import timber.log.Timber

class FallbackServiceImpl(
    private val context: Context,
    private val gson: Gson,
) : FallbackService {

    override suspend fun fetchFallbackPage(): FallbackPage {
        var error = ""
        return withContext(Dispatchers.IO) {
            try {
                // Any exception here, such as a non-2xx status, a missing body, a timeout or
                // malformed JSON, falls through to the bundled file.
                gson.fromJson(fetchRemotePage(), FallbackPage::class.java)
            } catch (e: Exception) {
                error = e.toString()
                // This read is not inside the try, so an exception from it propagates to the
                // caller.
                loadBundledFallbackPage(error)
            }
        }
    }

    private fun fetchRemotePage(): String {
        // A new client is built on each call, with 15-second connect and read timeouts.
        val client = OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build()

        val request = Request.Builder()
            .url(url = "https://fallback.broadcaster.example/config.json")
            .get()
            .build()

        // execute() blocks the calling thread, which is why the caller switches to Dispatchers.IO.
        val response = client.newCall(request).execute()

        // A non-2xx response is closed and turned into an IOException, which makes the caller use
        // the bundled page.
        if (!response.isSuccessful) {
            response.close()
            throw IOException("HTTP request failed with response code: ${response.code}")
        }

        return response.body?.string()
            ?: throw IOException("Response body is null")
    }

    private fun loadBundledFallbackPage(error: String): FallbackPage {
        Timber.tag("FallbackServiceImpl")
            .d("Using bundled fallback.json because we got this error when fetching from remote: $error")
        // The reader is closed by use after the whole file is read into a string.
        return context.assets.open("fallback.json")
            .bufferedReader()
            .use { it.readText() }
            .let { jsonContent -> gson.fromJson(jsonContent, FallbackPage::class.java) }
    }
}
