/*
 * Answers Android global search suggestion queries. It matches the incoming suggest URI, takes the
 * search text from the first selection argument and returns a GlobalSearchCursor built from the
 * resolved dependencies. onCreate must run before query or getType, because it builds the
 * uriMatcher they both use. query blocks the calling thread while dependencies resolve. It returns
 * null for an unknown URI, a missing query or failed resolution, and all write operations throw.
 */
package se.tv4.tv4play.ui.tv.globalsearch

import android.annotation.TargetApi
import android.app.SearchManager
import android.content.ContentProvider
import android.content.ContentValues
import android.content.UriMatcher
import android.database.Cursor
import android.net.Uri
import android.os.Build
import kotlinx.coroutines.runBlocking
import org.koin.core.context.GlobalContext
import se.tv4.tv4play.app.TV4Application
import timber.log.Timber
import kotlin.coroutines.EmptyCoroutineContext

/**
 * Responsible for responding to global search requests.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class VideoContentProvider(
    val dependencies: VideoContentProviderDependencyResolver = VideoContentProviderDependencyResolverImpl(
        provideApplication = { TV4Application.instance },
        provideSearchApi = { GlobalContext.get().get() },
        provideLoadRemoteConfigAction = { GlobalContext.get().get() },
        provideRemoteConfigCache = { GlobalContext.get().get() }
    )
) : ContentProvider() {

    // Zero differs from UriMatcher.NO_MATCH (-1), so any unregistered URI falls to the else
    // branches.
    companion object {
        const val suggestMatchCode: Int = 0
    }

    // Assigned in onCreate; reading it earlier throws UninitializedPropertyAccessException.
    lateinit var uriMatcher: UriMatcher

    override fun onCreate(): Boolean {
        Timber.d("onCreate")
        Timber.d("suggest_uri_path_query: %s", SearchManager.SUGGEST_URI_PATH_QUERY)
        uriMatcher = UriMatcher(UriMatcher.NO_MATCH)
        uriMatcher.addURI("fi.welnevik.androidtv", SearchManager.SUGGEST_URI_PATH_QUERY, suggestMatchCode)
        uriMatcher.addURI("fi.welnevik.androidtv", SearchManager.SUGGEST_URI_PATH_QUERY + "/*", suggestMatchCode)

        return true
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor? {
        Timber.d("query, uri: %s, projection[]: %s, selection: %s, selectionArgs[]: %s, sortOrder: %s", uri, projection?.run { "[" + this.joinToString() + "]" }, selection, selectionArgs?.run { "[" + this.joinToString() + "]" }, sortOrder)

        // An absent or empty selectionArgs array yields null here, which leads to the warning
        // branch below.
        val query = selectionArgs?.getOrNull(0)
        return when (uriMatcher.match(uri)) {
            // runBlocking lets this synchronous provider call the suspending resolver; it may wait
            // in 100 ms steps for the application. A null result skips let, so query returns null.
            suggestMatchCode -> if (query != null) runBlocking(EmptyCoroutineContext) {
                dependencies.getDependencies()?.let { deps -> GlobalSearchCursor(deps.searchApi, deps.remoteConfigCache, query) }
            } else {

                // The Exception is logged only for its stack trace and is never thrown.
                Timber.w(Exception("SelectionArgs didn't provide a query for Uri: $uri"), "Global search failed")
                null
            }
            else -> {
                Timber.w(Exception("Unknown Uri: $uri"), "Global search failed")
                null
            }
        }
    }

    override fun getType(uri: Uri): String? {
        Timber.d("getType, uri: %s", uri)

        return when (uriMatcher.match(uri)) {
            // Matches the registered suggest URIs to the search framework's suggestion MIME type;
            // anything else gets null.
            suggestMatchCode -> SearchManager.SUGGEST_MIME_TYPE
            else -> null
        }
    }

    // The provider is read-only, so insert, delete and update all throw.
    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        throw UnsupportedOperationException()
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        throw UnsupportedOperationException()
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int {
        throw UnsupportedOperationException()
    }
}
