/*
 * Supplies the player's framework DRM sessions and keeps one security level in the shared factory.
 * A stored level is forced onto each new DRM; with none stored, the device's level is read and
 * saved for later acquisitions. An unsupported scheme UUID yields a dummy DRM with the level
 * untouched.
 */
package se.tv4.nordicplayer.drm

import androidx.media3.exoplayer.drm.DummyExoMediaDrm
import androidx.media3.exoplayer.drm.ExoMediaDrm
import androidx.media3.exoplayer.drm.FrameworkMediaDrm
import androidx.media3.exoplayer.drm.UnsupportedDrmException
import se.tv4.nordicplayer.config.SecurityLevel
import timber.log.Timber
import java.util.UUID

internal class DrmFactoryProvider(
    private val factory: DrmFactory,
) : ExoMediaDrm.Provider {

    override fun acquireExoMediaDrm(uuid: UUID): ExoMediaDrm {
        val framework: ExoMediaDrm = try {
            FrameworkMediaDrm.newInstance(uuid)
        } catch (cdmException: UnsupportedDrmException) {
            Timber.e(cdmException, "Failed to instantiate a FrameworkMediaDrm for uuid: $uuid.")
            return DummyExoMediaDrm()
        }

        // Copied under the lock, so the DRM property calls below run without holding it.
        val preset = synchronized(factory.lock) {
            factory.securityLevel
        }

        if (preset != null) {
            val property = when (preset) {
                SecurityLevel.L1 -> "L1"
                SecurityLevel.L3 -> "L3"
            }

            try {
                // A failure is only logged, and the DRM is still returned at its default level.
                framework.setPropertyString("securityLevel", property)
                Timber.d("Enforced security level: $preset")
            } catch (exception: Exception) {
                Timber.e(exception, "Cannot set security level")
            }
        } else {
            // No level configured yet: read the device's level and remember it
            val runtime = try {
                // Any other reported value, or a failed read, yields null, which leaves the level
                // unset so the next acquisition reads the device again.
                when (framework.getPropertyString("securityLevel")) {
                    "L1" -> SecurityLevel.L1
                    "L3" -> SecurityLevel.L3
                    else -> null
                }
            } catch (exception: Exception) {
                Timber.e(exception, "Cannot fetch security level")
                null
            }

            synchronized(factory.lock) {
                factory.securityLevel = runtime
            }

            Timber.d("Automatic security level: $runtime")
        }

        return framework
    }
}
