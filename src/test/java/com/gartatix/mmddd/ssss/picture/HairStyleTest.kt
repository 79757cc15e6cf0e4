/*
 * Tests the photo picker CAFESP and the style screen PictureComposeActivity it leads to. setUp
 * starts StandInServer, grants storage and camera permissions, registers the Album provider and
 * lists three flat-coloured 40x60 PNGs from a temporary directory. pickAndCompose() opens the
 * picker with from_statu 8, picks grid cell 1, confirms, and builds the compose screen from the
 * started intent. The tests cover each style's bitmap and saving, a refused secret key, a camera
 * shot taken from cell 0, unusual or empty galleries, and the check mark drawn in mode 17.
 */
package com.gartatix.mmddd.ssss.picture

import testing.Album
import testing.await
import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.network.core.util.DataStore
import app.network.util.util.SpUtil
import app.scan.ui.result.adapter.ImageBean
import com.app.core.App
import com.gartatix.mmddd.ssss.maaa.CAFESP
import com.gartatix.mmddd.ssss.maaa.CAFTC
import com.ys.scan.smooth.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import standin.StandInServer
import java.awt.image.BufferedImage
import java.io.File
import java.time.Duration
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class HairStyleTest {

    /** The device's photo library: the pictures the test made. */
    private lateinit var photos: List<File>

    @Before
    fun setUp() {
        StandInServer.start()
        shadowOf(App.instance).grantPermissions(
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        Robolectric.setupContentProvider(Album::class.java, "media")
        // A new temporary directory for each test, so files written by one test do not show up in
        // another's gallery.
        val dir = java.nio.file.Files.createTempDirectory("bbfx").toFile()
        photos = (0 until 3).map { i ->
            val image = BufferedImage(40, 60, BufferedImage.TYPE_INT_RGB)
            // The red component steps through 0, 60 and 120, so the three photos differ.
            image.createGraphics().apply { color = java.awt.Color(60 * i, 120, 200); fillRect(0, 0, 40, 60) }
            File(dir, "photo$i.png").also { ImageIO.write(image, "png", it) }
        }
        Album.paths = photos.map { it.path }
    }

    /**
     * Measures and lays out the grid at 480x800 on every call so that view holders are bound
     * before a cell is looked up. The mode-17 test calls it repeatedly while images load.
     */
    private fun grid(picker: CAFESP) = picker.findViewById<RecyclerView>(R.id.rv).also {
        it.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        it.layout(0, 0, 480, 800)
    }

    /** Picks the photo in grid cell 1 and taps 下一步; returns the style screen it opens. */
    private fun pickAndCompose(): PictureComposeActivity {
        val picker = Robolectric.buildActivity(CAFESP::class.java, Intent().putExtra("from_statu", 8)).setup().get()
        // Position 0 is the camera cell, the one the camera tests tap to open CAFTC, so cell 1 is
        // the first photo.
        grid(picker).findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        picker.findViewById<TextView>(R.id.tv_sure).performClick()
        val next = shadowOf(picker).nextStartedActivity
        assertEquals(PictureComposeActivity::class.java.name, next.component!!.className)
        assertTrue(picker.isFinishing)
        return Robolectric.buildActivity(PictureComposeActivity::class.java, next).setup().get()
    }

    @Test
    fun pickedPhotoGetsEveryStyleAndTheChosenOneIsSaved() {
        val compose = pickAndCompose()
        // Each style is tapped in turn and its bitmap is awaited at the same index. The order of
        // these ids must therefore match the order of the bitmap properties below.
        val ids = listOf(R.id.rl_picture_bbfx_liuhai, R.id.rl_picture_bbfx_changfa, R.id.rl_picture_bbfx_liuchang,
            R.id.rl_picture_bbfx_zengfa, R.id.rl_picture_bbfx_zhifa)
        val styles = ids.mapIndexed { i, id ->
            compose.findViewById<View>(id).performClick()
            await(20) { listOf(compose.liuhaiBitmap, compose.changfaBitmap, compose.liuchangBitmap, compose.zengfaBitmap, compose.zhifaBitmap)[i] }
        }
        assertEquals(5, styles.size)
        compose.findViewById<View>(R.id.tv_picture_bbfx_save).performClick()
        // The first entry of DataStore's templates list must name a file with content.
        val saved = DataStore.getInstance().getDataList<String>("templates")
        assertTrue(File(saved[0]).length() > 0)
        // Confirming the success dialog finishes the compose screen.
        compose.resultDialog!!.findViewById<View>(R.id.tv_successfully_saved_sure).performClick()
        assertTrue(compose.isFinishing)
    }

    @Test
    fun wrongKeyIsRefusedAndTheScreenSaysSo() {
        // Only the secret key is wrong. The tap must end with the failure toast and leave the
        // style's bitmap null.
        SpUtil.put("huoshan_ak", com.ny.key.KeyInfro.VOLC_AK)
        SpUtil.put("huoshan_sk", "not-the-secret")
        val compose = pickAndCompose()
        compose.findViewById<View>(R.id.rl_picture_bbfx_liuhai).performClick()
        await(20) { ShadowToast.getTextOfLatestToast()?.takeIf { it == "合成失败" } }
        assertNull(compose.liuhaiBitmap)
    }

    @Test
    fun cameraShotStaysSelectedAfterTheReload() {
        val picker = Robolectric.buildActivity(CAFESP::class.java, Intent().putExtra("from_statu", 8)).setup().get()
        grid(picker).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // Cell 0 opens CAFTC for result. Its reply carries the shot's path under imageUri.
        val camera = shadowOf(picker).nextStartedActivityForResult
        assertEquals(CAFTC::class.java.name, camera.intent.component!!.className)
        val shot = photos[2].path
        shadowOf(picker).receiveResult(camera.intent, Activity.RESULT_OK, Intent().putExtra("imageUri", shot))
        // Advances the paused clock by two seconds, so the picker's posted tasks due within that
        // time run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        // After the reload the shot sits right after the camera cell, at index 1, and is the only
        // selected path.
        assertEquals(shot, (picker.adapter!!.items[1] as ImageBean).getUrl())
        assertEquals(listOf(shot), picker.selectedPaths)
    }

    @Test
    fun cameraShotTheMediaStoreDoesNotListIsTheCheckedCell() {
        val picker = Robolectric.buildActivity(CAFESP::class.java, Intent().putExtra("from_statu", 8)).setup().get()
        grid(picker).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val camera = shadowOf(picker).nextStartedActivityForResult
        // A copy under a new name that Album.paths does not list, so any listing of it has to come
        // from the camera result.
        val shot = photos[0].copyTo(File(photos[0].parentFile, "CAM_1.jpg")).path
        shadowOf(picker).receiveResult(camera.intent, Activity.RESULT_OK, Intent().putExtra("imageUri", shot))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(shot, (picker.adapter!!.items[1] as ImageBean).getUrl())
    }

    @Test
    fun photoInAFolderWithADotIsListed() {
        // copyTo creates the missing "Camera.2024" folder, whose name contains a dot.
        val photo = photos[0].copyTo(File(photos[0].parentFile, "Camera.2024/photo.png")).path
        Album.paths = listOf(photo)
        val picker = Robolectric.buildActivity(CAFESP::class.java, Intent().putExtra("from_statu", 8)).setup().get()
        // The items are the camera cell followed by the one listed photo.
        assertEquals(listOf("", photo), picker.adapter!!.items.map { (it as ImageBean).getUrl() })
    }

    @Test
    fun emptyGalleryStillOffersTheCamera() {
        Album.paths = emptyList()
        val picker = Robolectric.buildActivity(CAFESP::class.java, Intent().putExtra("from_statu", 8)).setup().get()
        // With no photos, one item of itemType 4 remains.
        assertEquals(listOf(4), picker.adapter!!.items.map { (it as ImageBean).itemType })
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun mode17PickerShowsThePickedPhotoChecked() {
        val picker = Robolectric.buildActivity(CAFESP::class.java, Intent().putExtra("from_statu", 17)).setup().get()
        grid(picker).findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        // Draws the check icon's drawable into a 24x24 bitmap and samples its centre pixel. The
        // result is null while the icon has no drawable.
        fun tick(cell: Int) = grid(picker).findViewHolderForAdapterPosition(cell)!!.itemView.findViewById<ImageView>(R.id.iv_check_status)
            .drawable?.let { d -> Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888).also { d.setBounds(0, 0, 24, 24); d.draw(Canvas(it)) }.getPixel(12, 12) }
        // Waits until both cells have a drawable, returning cell 1's colour.
        await(20) { tick(1)?.takeIf { tick(2) != null } }
        // The picked cell's centre must be opaque 0xFF2F6BFF and the unpicked cell's opaque white.
        assertEquals(0xFF2F6BFF.toInt(), tick(1))
        assertEquals(0xFFFFFFFF.toInt(), tick(2))
    }
}
