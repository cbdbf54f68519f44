/*
 * Runs one of several unrelated background tasks as a Callable, with kind choosing both the task
 * and the type target is cast to. Kind 0 hands out alarm IDs from a stored counter, kind 2 turns a
 * byte array into a hex string, and kind 4 loads a JSON config file under a lock. The remaining
 * kinds forward to a single call on target, and every kind above 5 takes the last branch. A target
 * of the wrong type for its kind fails with ClassCastException.
 */
package androidx.work.impl.utils

import android.content.pm.ApplicationInfo
import androidx.work.impl.model.Preference
import com.bugsnag.android.RootDetector
import com.bugsnag.android.internal.DexBuildIdGenerator
import com.google.firebase.remoteconfig.RemoteConfigComponent
import com.google.firebase.remoteconfig.internal.ConfigContainer
import com.google.firebase.remoteconfig.internal.ConfigStorageClient
import com.npaw.balancer.providers.P2pProvider
import com.npaw.media3.exoplayer.`Media3ExoPlayerAdapter$initJoinTimer$1`
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.util.concurrent.Callable
import okhttp3.ResponseBody
import org.json.JSONException
import org.json.JSONObject

class MultiTaskCallable(val target: Any, val kind: Int) : Callable<Any?> {
    override fun call(): Any? {
        return when(kind) {
            0 -> {
                target as IdGenerator
                var nextId = 0
                val key = "next_alarm_manager_id"
                // The counter is kept under a fixed preference key; with no stored value the first
                // ID handed out is 0.
                val idFromDb =
                    target.workDatabase.preferenceDao().getLongValue(key)
                if (idFromDb != null) {
                    nextId = idFromDb.toInt()
                }
                // nextId could be Integer.MAX_VALUE, `nextId + 1` will overflow
                // and become negative number. Use 0 to reset.
                val next = if (nextId == Int.MAX_VALUE) 0 else nextId + 1
                // Saves the successor so the next call gets it: stored 5 returns 5 and saves 6,
                // and stored Int.MAX_VALUE returns that value and saves 0.
                target.workDatabase.preferenceDao()
                    .insertPreference(Preference(key, next.toLong()))
                // Returns the value that was read, not the one just saved.
                nextId
            }
            1 -> {
                target as RootDetector
                target.c()
            }
            2 -> {
                target as ApplicationInfo
                var dexBuildId: String? = null
                try {
                    // Any Throwable from the lookup or the formatting is swallowed and the result
                    // stays null; a null byte array also gives null.
                    dexBuildId = DexBuildIdGenerator.b(target)?.let { bytes ->
                        // Lower-case hex, two digits per byte
                        buildString(bytes.size * 2) {
                            for (byte in bytes) {
                                // Masks the signed byte to 0..255, so -1 becomes 255 and prints as
                                // ff; a value below 16, such as 10, gets a leading 0 and prints as
                                // 0a.
                                val value = byte.toInt() and 0xff
                                if (value < 16) {
                                    append('0')
                                }
                                append(value.toString(16))
                            }
                        }
                    }
                } catch (exception: Throwable) {}
                dexBuildId
            }
            3 -> {
                target as RemoteConfigComponent
                target.c("firebase")
            }
            4 -> {
                target as ConfigStorageClient
                // The whole read holds target's monitor, so it cannot interleave with other blocks
                // synchronized on the same client.
                synchronized(target) {
                    var fileInputStream: FileInputStream? = null
                    try {
                        fileInputStream =
                            target.context.openFileInput(target.fileName)
                        // The buffer length comes from available(), and one read call fills it
                        // before the bytes are decoded as UTF-8 JSON.
                        val byteArrayOutputStream = ByteArray(fileInputStream.available())
                        fileInputStream.read(byteArrayOutputStream, 0, byteArrayOutputStream.size)
                        return ConfigContainer.copyOf(JSONObject(String(byteArrayOutputStream, Charsets.UTF_8)))
                    } catch (ignored: JSONException) {
                        // A malformed or missing file yields null and other IO errors propagate;
                        // on every path, finally closes the stream.
                        return null
                    } catch (ignored: FileNotFoundException) {
                        return null
                    } finally {
                        fileInputStream?.close()
                    }
                }
            }
            5 -> {
                target as ResponseBody
                P2pProvider.a(target)
            }
            else -> {
                target as `Media3ExoPlayerAdapter$initJoinTimer$1`
                `Media3ExoPlayerAdapter$initJoinTimer$1`.a(target)
            }
        }
    }
}
