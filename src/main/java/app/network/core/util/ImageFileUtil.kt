package app.network.core.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Environment
import java.io.File

/**
 * Image files: a path or file URI to a file, a file to a bitmap, a bitmap saved as a picture.
 */
object ImageFileUtil {

    /** A plain path or a file:// URI as a file; null when there is none. */
    fun toPath(uri: String?): File? {
        if (uri.isNullOrEmpty()) return null
        // Only file: URIs are parsed; any other text is used as a path as it stands.
        return File(if (uri.startsWith("file:")) Uri.parse(uri).path ?: return null else uri)
    }

    fun decodeBitmap(file: File?): Bitmap? = file?.takeIf { it.isFile }?.let { BitmapFactory.decodeFile(it.absolutePath) }

    /** Saves as JPEG into the app's pictures folder and returns the path; null if nothing saved. */
    fun saveBitmapToFile(bitmap: Bitmap?, context: Context): String? {
        if (bitmap == null) return null
        // Falls back to internal storage when external storage is unavailable.
        val dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) ?: context.filesDir
        // Named by the current time in milliseconds.
        val file = File(dir.apply { mkdirs() }, "IMG_" + System.currentTimeMillis() + ".jpg")
        // JPEG quality 95. The stream is closed even when compress fails, and a false result
        // returns null.
        val saved = file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 95, it) }
        return if (saved) file.absolutePath else null
    }
}
