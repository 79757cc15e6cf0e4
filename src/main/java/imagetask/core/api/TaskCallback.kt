/*
 * Reports a background image task's start, its resulting file, or its failure.
 */
package imagetask.core.api

import java.io.File

interface TaskCallback {
    fun onStart()
    fun onSuccess(file: File?)
    fun onError(t: Throwable?)
}
