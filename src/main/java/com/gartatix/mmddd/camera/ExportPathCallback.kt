/*
 * Reacts to the end of a file export: a non-empty path shows a success toast and opens the
 * exported file, while an empty path does nothing.
 */
package com.gartatix.mmddd.camera

import android.widget.Toast

import java.io.File

import lib.net.http.api.FileOpener

import lib.ui.widget.FileExporter

class ExportPathCallback(private val activity: PhotoPreviewActivity) : FileExporter.PathCallback {
    override fun onExported(path: String) {
        if (path.isNotEmpty()) {
            Toast.makeText(activity.application, "导出成功!", Toast.LENGTH_SHORT).show()
            FileOpener.openFile(activity, File(path))
        }
    }
}
