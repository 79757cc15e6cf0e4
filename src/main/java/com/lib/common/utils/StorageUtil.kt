package com.lib.common.utils

import android.os.Environment
import java.io.File

/**
 * Where exported files go: the root of the shared external storage.
 */
object StorageUtil {
    /**
     * The platform marks this call deprecated; the annotation only silences that warning.
     */
    @Suppress("DEPRECATION")
    fun getRootDir(): File = Environment.getExternalStorageDirectory()
}
