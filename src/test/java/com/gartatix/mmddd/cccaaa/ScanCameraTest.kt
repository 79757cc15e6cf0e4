/*
 * Exercises the camera screen CCCNNWW and the screens it leads to. The cases covered are album
 * import through PhotoSelectActivity into PhotoPreviewActivity and on to the save screen,
 * watermarking in the preview, switching modes while pages exist, and decoding a QR code from an
 * analysis frame. setUp grants storage permissions, writes two flat-coloured 300x400 PNGs into a
 * folder whose name has a dot, and serves their paths through the Album provider registered under
 * "media". Helpers build the camera with a contentType, reach its private photoPaths by reflection
 * and drain the main looper. Frame imitates an ImageProxy that carries only a padded Y plane, so
 * BarcodeAnalyzer can be run directly.
 */
package com.gartatix.mmddd.cccaaa

import testing.Album
import testing.await
import android.Manifest
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.graphics.ImageFormat
import android.graphics.Rect
import android.media.Image
import android.view.View
import android.widget.TextView
import androidx.camera.core.ImageInfo
import androidx.camera.core.ImageProxy
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.obmeren.app.camera.BarcodeAnalyzer
import java.nio.ByteBuffer
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.gartatix.mmddd.camera.ComicCameraActivity
import com.gartatix.mmddd.camera.PhotoPreviewActivity
import com.gartatix.mmddd.camera.PhotoSelectActivity
import com.google.android.material.tabs.TabLayout
import com.ys.scan.smooth.R
import com.ysgg.daddda.Photo
import common.ui.dialog.ModeSwitchDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ScanCameraTest {

    /** The album's pictures, as the Album provider lists them. */
    private lateinit var pictures: List<File>

    /**
     * A getter, so the application is looked up on every access and never stored in a field.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Two pictures in a folder whose name has a dot, as in …/com.tencent.mm/…
        val dir = File(app.filesDir, "com.chat.app").apply { mkdirs() }
        // The two pages get different colours so that their copies can be told apart by their
        // bytes in the import test.
        pictures = listOf(0xFFFFFF, 0xCCE0FF).mapIndexed { i, rgb ->
            File(dir, "page$i.png").also { f ->
                val img = BufferedImage(300, 400, BufferedImage.TYPE_INT_RGB)
                // Every pixel is set, so each file holds one flat colour.
                for (x in 0 until 300) for (y in 0 until 400) img.setRGB(x, y, rgb)
                ImageIO.write(img, "png", f)
            }
        }
        // Album serves whatever paths holds. pickerWithoutAMediaCursorOpensEmpty later sets it to
        // null.
        Album.paths = pictures.map { it.path }
        Robolectric.setupContentProvider(Album::class.java, "media")
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun camera(contentType: Int): CCCNNWW =
        Robolectric.buildActivity(CCCNNWW::class.java, Intent(app, CCCNNWW::class.java).putExtra("contentType", contentType))
            .setup().get()

    /**
     * photoPaths is private, so reflection reads it. The cast gives back the camera's own list
     * object, so adding to it changes the camera's pages, as the mode-switch tests rely on.
     */
    @Suppress("UNCHECKED_CAST")
    private fun pages(camera: CCCNNWW): MutableList<String> =
        CCCNNWW::class.java.getDeclaredField("photoPaths").apply { isAccessible = true }.get(camera) as MutableList<String>

    @Test
    // Instrumented, the picker reads Robolectric's paused clock, so its copies are made within one millisecond.
    @Config(instrumentedPackages = ["com.gartatix.mmddd.camera"])
    fun albumImportOfTwoImagesEndsInPreviewWithTwoPagesAndGoesOnToSave() {
        val camera = camera(0)
        camera.findViewById<View>(R.id.album_button).performClick()
        idle()
        // The album button starts PhotoSelectActivity for result with request code 700.
        val pick = shadowOf(camera).nextStartedActivityForResult
        assertEquals(PhotoSelectActivity::class.java.name, pick.intent.component!!.className)
        assertEquals(700, pick.requestCode)
        // The storage request opens the picker once.
        assertEquals(null, shadowOf(camera).nextStartedActivityForResult)

        val picker = Robolectric.buildActivity(PhotoSelectActivity::class.java, pick.intent).setup().visible().get()
        val grid = picker.findViewById<RecyclerView>(R.id.rv_photo_album)
        // The grid is measured and laid out by hand at 1080x1920 so that RecyclerView binds view
        // holders. Without a layout pass, findViewHolderForAdapterPosition returns null.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        grid.layout(0, 0, 1080, 1920)
        assertEquals(2, grid.adapter!!.itemCount)
        // Tapping both cells selects both album pictures, in list order.
        grid.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        grid.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        picker.findViewById<View>(R.id.tv_next_step).performClick()
        // The copies are made off the UI thread, which is left free for the progress dialog.
        assertFalse(picker.isFinishing)
        // The result is set only after the copies are written, so it is awaited. The picker
        // finishes with code 701 and a Photo of copy paths.
        val picked = await(20) { shadowOf(picker).resultIntent }
        assertEquals(701, shadowOf(picker).resultCode)
        // Each pick is copied to a file of its own that holds its own picture.
        val copies = picked.getParcelableExtra<Photo>("photos")!!.paths
        // The copies have two distinct paths and, compared as sets, the same byte contents as the
        // two originals. If both copies held the same picture, the content set would have one
        // member and fail.
        assertEquals(2, copies.toSet().size)
        assertEquals(pictures.map { it.readBytes().toList() }.toSet(), copies.map { File(it).readBytes().toList() }.toSet())

        // Handing the picker's result to the camera makes it start the preview for result with
        // request code 998.
        shadowOf(camera).receiveResult(pick.intent, 701, picked)
        val open = shadowOf(camera).nextStartedActivityForResult
        assertEquals(PhotoPreviewActivity::class.java.name, open.intent.component!!.className)
        assertEquals(998, open.requestCode)
        val preview = Robolectric.buildActivity(PhotoPreviewActivity::class.java, open.intent).setup().get()
        assertEquals(2, preview.pageAdapter.itemCount)
        assertEquals("文档扫描", preview.photo!!.title)

        preview.findViewById<View>(R.id.tv_next).performClick()
        // Going on ends the preview with 999 and a result intent, which is then handed back to the
        // camera.
        assertEquals(999, shadowOf(preview).resultCode)
        // Drops the activity starts queued earlier in the test, so the nextStartedActivity read
        // below is the one made in reply to the 999 result.
        shadowOf(app).clearNextStartedActivities()
        shadowOf(camera).receiveResult(open.intent, 999, shadowOf(preview).resultIntent)
        val save = shadowOf(camera).nextStartedActivity
        // The save screen is addressed by its class name string. After starting it with both
        // pages, the camera finishes.
        assertEquals(ComponentName(camera, "com.bravetra.detail.SCANSA"), save.component)
        assertEquals(2, save.getParcelableExtra<Photo>("photos")!!.paths.size)
        assertTrue(camera.isFinishing)
    }

    /** Opens the preview on these pages and confirms a watermark text in its dialog. */
    private fun watermark(vararg paths: String): PhotoPreviewActivity {
        val photo = Photo(mutableListOf(*paths), "添加水印", "添加水印1", "", 0, 1L)
        val preview = Robolectric.buildActivity(PhotoPreviewActivity::class.java,
            Intent(app, PhotoPreviewActivity::class.java).putExtra("photos", photo).putExtra("contentType", 9)).setup().get()
        // tv_watermark opens a dialog, which is found as the latest dialog. Confirming with text
        // in et_watermark starts the marking.
        preview.findViewById<View>(R.id.tv_watermark).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.et_watermark).setText("仅供办理业务使用")
        dialog.findViewById<View>(R.id.tv_confirm).performClick()
        return preview
    }

    @Test
    fun watermarkChangesThePageImage() {
        val preview = watermark(pictures[0].path)
        // The marking happens off the test thread. The wait ends once the adapter's first path
        // differs from the original and the backup's first path (or a missing backup) no longer
        // equals it.
        val markedPath = await(20) {
            preview.pageAdapter.getData().firstOrNull()
                ?.takeIf { it != pictures[0].path && preview.backupPhoto?.paths?.get(0) != pictures[0].path }
        }
        val marked = File(markedPath)
        assertNotEquals(pictures[0].path, marked.path)
        val before = ImageIO.read(pictures[0])
        val after = ImageIO.read(marked)
        var changed = 0
        // Loops over the marked image's size and reads the original at the same coordinates, so
        // both must have the same dimensions. Only the low byte, the blue channel, is compared. On
        // the white first page, more than 100 pixels that moved by over 40 out of 255 count as a
        // visible mark.
        for (x in 0 until after.width) for (y in 0 until after.height) {
            val a = before.getRGB(x, y) and 0xFF
            val b = after.getRGB(x, y) and 0xFF
            if (Math.abs(a - b) > 40) changed++
        }
        assertTrue("watermark pixels: $changed", changed > 100)
        // The original page stays as it was, and going on hands the watermarked page over.
        assertEquals(pictures[0].path, preview.photo!!.paths[0])
        preview.findViewById<View>(R.id.tv_next).performClick()
        assertEquals(marked.path, shadowOf(preview).resultIntent.getParcelableExtra<Photo>("photos")!!.paths[0])
    }

    @Test
    fun pickerWithoutAMediaCursorOpensEmpty() {
        Album.paths = null
        val picker = Robolectric.buildActivity(PhotoSelectActivity::class.java).setup().get()
        assertEquals(null, picker.findViewById<RecyclerView>(R.id.rv_photo_album).adapter)
    }

    @Test
    fun watermarkWithAFailedLastPageStillEndsAndKeepsThatPage() {
        // A path in the files directory that is never written, so the second page cannot be read.
        val gone = File(app.filesDir, "gone.png").path
        val preview = watermark(pictures[0].path, gone)
        await(20) { preview.pageAdapter.getData().firstOrNull()?.takeIf { it != pictures[0].path } }
        // The unreadable page keeps its path while the first page is replaced. The progress dialog
        // is still dismissed afterwards.
        assertEquals(gone, preview.pageAdapter.getData()[1])
        assertFalse(preview.progressDialog!!.isAdded)
    }

    @Test
    fun modeSwitchWithPagesShowsDiscardDialogAndKeepsPagesOnCancel() {
        val camera = camera(0)
        // A capture's pages (CameraX delivers no frame here; the album pages stand in).
        pages(camera).addAll(pictures.map { it.path })
        val tabs = camera.findViewById<TabLayout>(R.id.tab_function)
        // Selecting another tab while pages exist asks first through ModeSwitchDialog instead of
        // switching.
        tabs.getTabAt(1)!!.select()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog is ModeSwitchDialog && dialog.isShowing)
        dialog.findViewById<View>(R.id.tv_cancle).performClick()
        idle()
        assertFalse(dialog.isShowing)
        // The old tab is selected again without asking a second time, and nothing was dropped.
        assertEquals(dialog, ShadowDialog.getLatestDialog())
        assertEquals(0, tabs.selectedTabPosition)
        // The content type reported for the camera stays 0, the type it was opened with.
        assertEquals(0, ComicCameraActivity.getContentType(camera))
        assertEquals(2, pages(camera).size)
    }

    /** A camera frame as CameraX hands it to the analyzer: the Y plane, rows padded to rowStride. */
    private class Frame(private val w: Int, private val h: Int, y: ByteArray) : ImageProxy {
        /**
         * Each row is padded by 16 bytes, so a reader must step by rowStride. For w=240 a row
         * takes 256 bytes, and row 2 starts at byte 512.
         */
        private val stride = w + 16
        private val yBuffer = ByteBuffer.allocateDirect(stride * h).apply {
            // Copies each source row of w bytes to the start of its padded row. The padding bytes
            // stay zero from allocation.
            for (row in 0 until h) { position(row * stride); put(y, row * w, w) }
            // Rewinding puts the position back at 0 so that the reader starts at the first row.
            rewind()
        }
        /**
         * Records whether the analyzer released the frame. The QR test asserts it after idling.
         */
        var closed = false
        override fun close() { closed = true }
        override fun getCropRect(): Rect = Rect(0, 0, w, h)
        override fun setCropRect(rect: Rect?) {}
        override fun getFormat(): Int = ImageFormat.YUV_420_888
        override fun getHeight(): Int = h
        override fun getWidth(): Int = w
        override fun getPlanes(): Array<ImageProxy.PlaneProxy> = arrayOf(object : ImageProxy.PlaneProxy {
            override fun getRowStride(): Int = stride
            override fun getPixelStride(): Int = 1
            override fun getBuffer(): ByteBuffer = yBuffer
        })
        /**
         * getImageInfo throws, so the test fails if anything asks the frame for it.
         */
        override fun getImageInfo(): ImageInfo = throw UnsupportedOperationException()
        override fun getImage(): Image? = null
    }

    @Test
    fun qrModeDecodesTheCodeInTheFrameAndShowsIt() {
        val text = "https://example.com/scan?id=42"
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240)
        // Fills the luminance array row by row. Index i is column i % 240 and row i / 240 (i = 241
        // is column 1, row 1). Set modules become black (0) and all others white (255).
        val y = ByteArray(240 * 240) { i -> if (matrix.get(i % 240, i / 240)) 0 else 255.toByte() }
        val camera = camera(4)
        assertEquals(View.VISIBLE, camera.findViewById<View>(R.id.scanner_view).visibility)
        // The analyzer hands its result to the camera's onResult, as startCamera wires it.
        val onResult = CCCNNWW::class.java.getDeclaredMethod("onResult", String::class.java).apply { isAccessible = true }
        val frame = Frame(240, 240, y)
        // On the analysis executor's thread, as CameraX runs it.
        thread { BarcodeAnalyzer { onResult.invoke(camera, it) }.analyze(frame) }.join()
        // That thread only hands the text on; the preview is opened on the UI thread.
        assertEquals(null, shadowOf(camera).nextStartedActivityForResult)
        idle()
        // By the time the looper has run, the analyzer has closed the frame.
        assertTrue(frame.closed)

        val open = shadowOf(camera).nextStartedActivityForResult
        assertEquals(PhotoPreviewActivity::class.java.name, open.intent.component!!.className)
        val photo = open.intent.getParcelableExtra<Photo>("photos")!!
        // The decoded text travels in the Photo's result, and the preview shows it in
        // tv_qr_result.
        assertEquals(text, photo.result)
        assertEquals("二维码扫描", photo.title)
        val preview = Robolectric.buildActivity(PhotoPreviewActivity::class.java, open.intent).setup().get()
        assertEquals(text, preview.findViewById<TextView>(R.id.tv_qr_result).text.toString())
    }

    @Test
    fun confirmedMultiModeSwitchDropsPagesAndSwitches() {
        val camera = camera(0)
        pages(camera).addAll(pictures.map { it.path })
        // Tapping the multi-shot button while pages exist asks for confirmation. Confirming clears
        // photoPaths and moves the selection from rb_take_single to rb_take_more.
        camera.findViewById<View>(R.id.rb_take_more).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_confirm).performClick()
        assertEquals(0, pages(camera).size)
        assertTrue(camera.findViewById<View>(R.id.rb_take_more).isSelected)
        assertFalse(camera.findViewById<View>(R.id.rb_take_single).isSelected)
    }
}

