/*
 * Classifies a URL as a manifest or a video segment by the extension that ends its last path
 * segment. Matching is case-sensitive, and a trailing slash leaves that segment empty, so neither
 * check matches.
 */
package com.npaw.extensions

import okhttp3.HttpUrl

internal fun HttpUrl.isManifest(): Boolean =
    listOf(
        ".m3u8",
        ".mpd"
    ).any(pathSegments.last()::endsWith)

internal fun HttpUrl.isVideo(): Boolean =
    listOf(
        ".mp4",
        ".m4s",
        ".ts",
        ".cmf",
        ".dash",
        ".m4f",
    ).any(pathSegments.last()::endsWith)
