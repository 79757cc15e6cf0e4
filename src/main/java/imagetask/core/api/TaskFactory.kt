/*
 * create binds a Task to the application context and a source file. execute calls onStart on the
 * caller's thread, then runs compress on one shared worker thread, and posts exactly one onSuccess
 * or onError to the main thread. Because the executor has a single thread, tasks queue behind one
 * another.
 */
package imagetask.core.api

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import java.io.File
import java.util.concurrent.Executors

/**
 * Prepares a picture for an image service: decodes it scaled down to at most [MAX_SIDE] pixels a
 * side and writes it as a JPEG in the cache, off the main thread; the callback runs on the main
 * thread.
 */
object TaskFactory {
    const val MAX_SIDE = 1024
    private val executor = Executors.newSingleThreadExecutor()

    fun create(context: Context, source: File?): Task = Task(context.applicationContext, source)

    class Task(private val context: Context, private val source: File?) {
        private var maxRetries = 0

        fun setMaxRetries(n: Int) { maxRetries = n }

        fun execute(callback: TaskCallback) {
            // Built before the work starts, so results are delivered on the main looper whatever
            // thread execute is called from.
            val main = Handler(Looper.getMainLooper())
            callback.onStart()
            executor.execute {
                var error: Throwable? = null
                // 0..maxRetries gives maxRetries + 1 attempts: one with the default 0, up to three
                // with 2. Only the last error is reported.
                for (attempt in 0..maxRetries) {
                    try {
                        val file = compress()
                        main.post { callback.onSuccess(file) }
                        return@execute
                    } catch (t: Throwable) {
                        error = t
                    }
                }
                main.post { callback.onError(error) }
            }
        }

        private fun compress(): File {
            val path = source?.absolutePath ?: throw IllegalArgumentException("no image")
            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            BitmapFactory.decodeFile(path, bounds)
            var sample = 1
            // Doubles the sample size until the long side fits: a 3000 px side gives 1500 at 2,
            // still over 1024, and 750 at 4.
            while (maxOf(bounds.outWidth, bounds.outHeight) / sample > MAX_SIDE) sample *= 2
            val bitmap = BitmapFactory.decodeFile(path, BitmapFactory.Options().apply { inSampleSize = sample })
                ?: throw IllegalArgumentException("not an image: $path")
            val out = File.createTempFile("task_", ".jpg", context.cacheDir)
            out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 85, it) }
            return out
        }
    }
}
