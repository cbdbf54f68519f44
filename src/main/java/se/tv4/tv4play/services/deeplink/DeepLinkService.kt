/*
 * Turns an incoming Uri into either a typed DeepLink or a host-and-first-segment callback. URIs
 * with the x-mtvsuomi scheme go through handleDeepLink, which may first ask DeepLinkTransformApi
 * to rewrite the link. All other URIs are matched against DeepLink.uriMatcher. handleUri logs an
 * error whenever neither callback was reached.
 */
package se.tv4.tv4play.services.deeplink

import android.net.Uri
import android.text.TextUtils
import se.tv4.tv4play.api.deeplink.DeepLinkTransformApi
import timber.log.Timber

class DeepLinkService(
    private val deepLinkTransform: DeepLinkTransformApi
) {

    suspend fun handleDeepLink(
        uri: Uri,
        invoke: (host: String, pathSegment: String) -> Unit
    ): Boolean {
        val host: String? = uri.host
        // Only the first path segment, trimmed, drives the decision below; a URI with no path
        // gives an empty string.
        val path = when {
            uri.pathSegments.isEmpty() -> ""
            else -> uri.pathSegments[0].trim()
        }

        // The host decides whether the link must be rewritten through deepLinkTransform first; a
        // null host lands in the null branch.
        when (val needsTransform = host
            ?.let {
                when (it) {
                    "ext-live",
                    "ext-program",
                    "nid",
                    "ext-series",
                    "ext-episode" -> true

                    "news" -> when {
                        // Checked first because TextUtils.isDigitsOnly returns true for an empty
                        // string, so news with no segment would otherwise be transformed.
                        path.isEmpty() -> false
                        else -> TextUtils.isDigitsOnly(path)
                    }

                    "play" -> {
                        TextUtils.isDigitsOnly(path)
                    }

                    "details" -> {
                        // Transforms when the segment is all digits or has no digits at all:
                        // "12345" and "my-show" pass, "show-2" does not.
                        TextUtils.isDigitsOnly(path) || !path.any { char -> char.isDigit() }
                    }

                    else -> {
                        false
                    }
                }
            }) {
            null,
            false -> {
                return uri.invokeWithHostAndFirstSegment(invoke)
            }

            true -> {
                // Sends the whole original URI string; the rewritten result is then dispatched by
                // its own host and first segment, and a null or empty result counts as unhandled.
                val transformedDeepLink = deepLinkTransform.transformDeepLink(uri.toString())
                return if (!transformedDeepLink.isNullOrEmpty()) {
                    return Uri.parse(transformedDeepLink)
                        .invokeWithHostAndFirstSegment(invoke)
                } else {
                    false
                }
            }
        }
    }

    /**
     * Returns true exactly when a host exists and invoke was called.
     */
    private fun Uri.invokeWithHostAndFirstSegment(
        invoke: (host: String, pathSegment: String) -> Unit
    ): Boolean {
        val path = when {
            pathSegments.isEmpty() -> ""
            else -> pathSegments[0].trim()
        }

        host?.let {
            invoke(it, path)
            return true
        }


        return false
    }

    suspend fun handleUri(
        intentUri: Uri,
        onDeepLink: (DeepLink) -> Unit,
        onInvoke: (host: String, pathSegment: String) -> Unit
    ) {
        Timber.i("Handling deep link uri $intentUri")
        val result = when {
            // The comparison ignores case, so X-MTVSUOMI URIs take this branch too.
            intentUri.scheme.equals("x-mtvsuomi", ignoreCase = true) -> {
                handleDeepLink(intentUri, onInvoke)
            }

            else -> {
                val deepLink = when (DeepLink.uriMatcher.match(intentUri)) {
                    0 -> {
                        // Uses the second path segment as series id and the last one as asset id;
                        // the series id "nyheterna" yields News instead of Episode.
                        intentUri.run {
                            val seriesId = pathSegments[1]
                            if (seriesId == "nyheterna") {
                                DeepLink.News(
                                    nid = seriesId,
                                    autoplay = getBooleanQueryParameter("autoplay", false),
                                    utmSource = getQueryParameter("utm_source"),
                                    assetId = pathSegments.last()
                                )
                            } else {
                                DeepLink.Episode(
                                    seriesId = seriesId,
                                    autoplay = getBooleanQueryParameter("autoplay", false),
                                    utmSource = getQueryParameter("utm_source"),
                                    assetId = pathSegments.last()
                                )
                            }
                        }
                    }

                    1 -> {
                        intentUri.run {
                            val assetId = pathSegments[1]
                            DeepLink.Series(
                                assetId = assetId,
                                autoplay = getBooleanQueryParameter("autoplay", false),
                                utmSource = getQueryParameter("utm_source"),
                                sortParam = getQueryParameter("s")
                            )
                        }
                    }

                    else -> {
                        null
                    }
                }

                // also passes a non-null DeepLink to onDeepLink, so the result is true only when a
                // link was built and dispatched.
                deepLink?.also(onDeepLink) != null
            }
        }

        when (result) {
            // Logged for any false result, including unmatched paths and failed transforms, not
            // only unknown schemes.
            false -> Timber.e(
                Exception(
                    "Unknown uri scheme ${intentUri.scheme
                        ?: "null"}"
                ),
                "Failed to process uri scheme"
            )
            true -> Unit
        }
    }
}
