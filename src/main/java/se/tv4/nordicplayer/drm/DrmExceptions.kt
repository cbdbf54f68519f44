package se.tv4.nordicplayer.drm

/**
 * Causes DrmFactory attaches to a failed DRM key request, telling why no license could be had.
 */
class VideoNotStartedForDrmException(message: String, cause: Throwable?) : Exception(message, cause)

class NoLicenseForDrmException(message: String, cause: Throwable?) : Exception(message, cause)

class NoLicenseForRefreshedUserDrmException(message: String, cause: Throwable?) : Exception(message, cause)
