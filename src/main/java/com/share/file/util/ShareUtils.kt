package com.share.file.util

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.pdf.PdfDocument
import android.net.Uri
import androidx.core.content.FileProvider
import java.io.File
import java.io.FileOutputStream

/**
 * Shares files through the system chooser (content URIs from the app's FileProvider) and
 * exports images into a PDF, one page per image.
 */
object ShareUtils {

    private val pdfPages = HashMap<String, MutableList<String>>()

    private fun uriOf(activity: Activity, file: File): Uri =
        FileProvider.getUriForFile(activity, activity.packageName + ".fileprovider", file)

    /** Shares one file: a PDF as application/pdf, anything else as an image. */
    fun shareFile(activity: Activity, file: File) {
        val intent = Intent(Intent.ACTION_SEND)
            .setType(if (file.name.endsWith(".pdf", true)) "application/pdf" else "image/*")
            .putExtra(Intent.EXTRA_STREAM, uriOf(activity, file))
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        activity.startActivity(Intent.createChooser(intent, "分享"))
    }

    /** Shares several image files in one chooser. */
    fun shareFiles(activity: Activity, files: List<File>) {
        val uris = ArrayList<Uri>()
        files.forEach { uris.add(uriOf(activity, it)) }
        val intent = Intent(Intent.ACTION_SEND_MULTIPLE)
            .setType("image/*")
            .putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        activity.startActivity(Intent.createChooser(intent, "分享"))
    }

    fun shareImages(activity: Activity, files: List<File>) = shareFiles(activity, files)

    /**
     * Adds the image as the last page of the PDF at pdfPath, creating the file (and its folder)
     * when it does not exist yet. The pages written so far are kept per path, so each call
     * rewrites the document with all of them.
     */
    fun imageToPdf(imagePath: String, pdfPath: String) {
        val pdfFile = File(pdfPath)
        val pages = pdfPages[pdfPath]?.takeIf { pdfFile.exists() } ?: mutableListOf()
        pages.add(imagePath)
        pdfPages[pdfPath] = pages
        pdfFile.parentFile?.mkdirs()
        val document = PdfDocument()
        pages.forEachIndexed { i, path ->
            val bitmap = BitmapFactory.decodeFile(path) ?: return@forEachIndexed
            val page = document.startPage(
                PdfDocument.PageInfo.Builder(bitmap.width, bitmap.height, i + 1).create()
            )
            page.canvas.drawBitmap(bitmap, 0f, 0f, null)
            document.finishPage(page)
            bitmap.recycle()
        }
        FileOutputStream(pdfFile).use { document.writeTo(it) }
        document.close()
    }
}
