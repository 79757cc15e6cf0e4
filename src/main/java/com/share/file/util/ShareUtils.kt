package com.share.file.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.core.content.FileProvider
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.util.zip.DeflaterOutputStream

/**
 * Shares files through the system chooser (content URIs from the app's FileProvider) and
 * exports images into a PDF, one page per image (written here, as android.graphics.pdf needs the
 * platform's native graphics).
 */
object ShareUtils {

    /** A PDF page's image: its pixel size and its RGB samples, deflated. */
    private class PdfImage(val width: Int, val height: Int, val packed: ByteArray)

    /**
     * The pages live only in memory, keyed by PDF path. After the process restarts, a call builds
     * the document from the new image alone.
     */
    private val pdfPages = HashMap<String, MutableList<PdfImage>>()

    /**
     * The authority is the package name plus ".fileprovider" and must match the provider declared
     * in the manifest.
     */
    fun uriOf(activity: Activity, file: File): Uri =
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

    /** Shares a text through the system chooser. */
    fun share(context: Context, text: String) {
        val intent = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
        context.startActivity(Intent.createChooser(intent, "分享"))
    }

    /**
     * Adds the image as the last page of the PDF at pdfPath, creating the file (and its folder)
     * when it does not exist yet. The pages written so far are kept per path, encoded once, so each
     * call rewrites the document with all of them: one page per image, the image at its pixel size.
     */
    fun imageToPdf(imagePath: String, pdfPath: String) {
        val pdfFile = File(pdfPath)
        // Cached pages are reused only while the file exists, so a deleted PDF starts again at one
        // page.
        val pages = pdfPages[pdfPath]?.takeIf { pdfFile.exists() } ?: mutableListOf()
        // An image that cannot be decoded adds no page, but the document is still rewritten.
        BitmapFactory.decodeFile(imagePath)?.let { bitmap ->
            val w = bitmap.width
            val h = bitmap.height
            // One int per pixel: a 4000×3000 image needs 12 million ints (48 MB) plus 36 MB of RGB
            // bytes.
            val pixels = IntArray(w * h)
            bitmap.getPixels(pixels, 0, w, 0, 0, w, h)
            bitmap.recycle()
            val rgb = ByteArray(w * h * 3)
            pixels.forEachIndexed { k, c ->
                rgb[3 * k] = (c shr 16).toByte(); rgb[3 * k + 1] = (c shr 8).toByte(); rgb[3 * k + 2] = c.toByte()
            }
            // The samples are stored deflated, matching the FlateDecode filter of the image
            // object.
            pages.add(PdfImage(w, h, ByteArrayOutputStream().also { DeflaterOutputStream(it).use { z -> z.write(rgb) } }.toByteArray()))
        }
        pdfPages[pdfPath] = pages
        pdfFile.parentFile?.mkdirs()
        val out = ByteArrayOutputStream()
        val offsets = ArrayList<Int>()
        fun obj(body: String, stream: ByteArray? = null) {
            offsets.add(out.size())
            // Object numbers are 1-based in write order, so offsets[i] belongs to object i + 1,
            // and the xref table depends on that.
            out.write("${offsets.size} 0 obj\n$body\n".toByteArray(Charsets.ISO_8859_1))
            if (stream != null) {
                out.write("stream\n".toByteArray()); out.write(stream); out.write("\nendstream\n".toByteArray())
            }
            out.write("endobj\n".toByteArray())
        }
        out.write("%PDF-1.4\n".toByteArray())
        obj("<</Type/Catalog/Pages 2 0 R>>")
        // Each page takes three objects from number 3: page 3+3i, contents 4+3i, image 5+3i. Two
        // pages give Kids[3 0 R 6 0 R].
        obj("<</Type/Pages/Kids[${pages.indices.joinToString(" ") { "${3 + 3 * it} 0 R" }}]/Count ${pages.size}>>")
        pages.forEachIndexed { i, image ->
            val w = image.width
            val h = image.height
            val n = 3 + 3 * i
            obj("<</Type/Page/Parent 2 0 R/MediaBox[0 0 $w $h]/Resources<</XObject<</Im0 ${n + 2} 0 R>>>>/Contents ${n + 1} 0 R>>")
            // The cm operator scales the unit image square to w×h, and the MediaBox is also w×h,
            // so one pixel maps to one point.
            val draw = "q $w 0 0 $h 0 0 cm /Im0 Do Q".toByteArray()
            obj("<</Length ${draw.size}>>", draw)
            obj("<</Type/XObject/Subtype/Image/Width $w/Height $h/ColorSpace/DeviceRGB/BitsPerComponent 8" +
                    "/Filter/FlateDecode/Length ${image.packed.size}>>", image.packed)
        }
        // startxref must hold the byte offset where the "xref" keyword begins.
        val xref = out.size()
        // Entry 0 is the head of the free list, so the table and Size count the objects plus one.
        val table = StringBuilder("xref\n0 ${offsets.size + 1}\n0000000000 65535 f \n")
        // Each entry must be exactly 20 bytes: a 10-digit offset, space, 5-digit generation,
        // space, "n", space and newline.
        offsets.forEach { table.append(String.format("%010d 00000 n \n", it)) }
        table.append("trailer\n<</Size ${offsets.size + 1}/Root 1 0 R>>\nstartxref\n$xref\n%EOF\n")
        out.write(table.toString().toByteArray())
        // The whole file is rewritten on every call.
        FileOutputStream(pdfFile).use { out.writeTo(it) }
    }
}
