package app.network.core.util

import android.util.Base64
import com.app.core.App
import java.io.File

/**
 * Image data as files: Base64 image data to a file and a file to Base64.
 */
object FileUtils {

    /** Writes Base64 image data (a service's answer) to a file in the cache; null if undecodable. */
    fun toFile(base64: String?): File? {
        if (base64.isNullOrEmpty()) return null
        // Malformed Base64 gives null instead of an exception.
        val bytes = try { Base64.decode(base64, Base64.DEFAULT) } catch (e: IllegalArgumentException) { return null }
        // Each call makes a new, uniquely named file in the cache folder; nothing here deletes it.
        return File.createTempFile("compose_", ".img", App.instance.cacheDir).apply { writeBytes(bytes) }
    }

    fun encodeBase64(file: File?): String =
        file?.takeIf { it.isFile }?.let { Base64.encodeToString(it.readBytes(), Base64.NO_WRAP) } ?: ""
}
