/*
 * Robolectric tests for FormatConvertActivity, plus one test for PhotoAlbumActivity when the media
 * provider returns no cursor. setUp writes a blank 8×6 PNG into filesDir before every test.
 * convert() opens the screen with that file as a Photo extra, renames it, picks a target in the
 * format dialog, and starts the conversion. The tests then poll with await for the started
 * activity or a toast.
 */
package com.bravetra.detail

import testing.Album
import testing.await
import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import com.ys.scan.smooth.R
import com.ysgg.daddda.Photo
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.StandInServer
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class FormatConvertTest {

    private lateinit var source: File

    @Before
    fun setUp() {
        StandInServer.start()
        // The source is written fresh into each test's files directory, so no test sees another
        // test's output.
        source = File(RuntimeEnvironment.getApplication().filesDir, "pic.png")
        ImageIO.write(BufferedImage(8, 6, BufferedImage.TYPE_INT_ARGB), "png", source)
    }

    /** Opens the screen as the album does, names the file, picks the target in the dialog and converts. */
    private fun convert(target: String): Activity {
        // The format extra names the file's current format, which is why the png button must be
        // hidden in the dialog; the name extra must prefill et_name.
        val photo = Photo(mutableListOf(source.path), "格式转换", "格式转换1", "", 0, 1L)
        val intent = Intent(RuntimeEnvironment.getApplication(), FormatConvertActivity::class.java)
            .putExtra("photos", photo).putExtra("format", "png").putExtra("name", source.name)
        val activity = Robolectric.buildActivity(FormatConvertActivity::class.java, intent).setup().get()
        assertEquals(source.name, activity.findViewById<EditText>(R.id.et_name).text.toString())
        activity.findViewById<EditText>(R.id.et_name).setText("pic")
        activity.findViewById<View>(R.id.ly_format).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.rb_png).visibility)
        // A target must be picked and confirmed in the dialog before tv_conversion starts the
        // conversion that the tests wait on.
        dialog.findViewById<View>(formatButton(target)).performClick()
        dialog.findViewById<View>(R.id.tv_confirm).performClick()
        activity.findViewById<View>(R.id.tv_conversion).performClick()
        return activity
    }

    /**
     * Any target other than jpg maps to the heic button.
     */
    private fun formatButton(target: String) = if (target == "jpg") R.id.rb_jpg else R.id.rb_heic

    @Test
    fun pngConvertedToJpgOpensSaveScreen() {
        val activity = convert("jpg")
        // The block yields null until an activity has been started and the convert screen is
        // finishing, so the wait covers both.
        val started = await(20) { shadowOf(activity).peekNextStartedActivity()?.takeIf { activity.isFinishing } }
        assertEquals(ComponentName(activity, "com.bravetra.detail.SCANSA"), started.component)
        assertEquals(5, started.getIntExtra("contentType", 0))
        val converted = File(started.getParcelableExtra<Photo>("photos")!!.paths[0])
        // A JPEG file begins with the bytes FF D8, so the first two bytes show the output really
        // was re-encoded and not just renamed.
        assertArrayEquals(byteArrayOf(0xFF.toByte(), 0xD8.toByte()), converted.readBytes().copyOf(2))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun unsupportedTargetShowsErrorAndKeepsSource() {
        val before = source.readBytes()
        val activity = convert("heic")
        // A heic target must end in the error toast, with no next screen and the source bytes
        // unchanged.
        await(20) { ShadowToast.getTextOfLatestToast()?.takeIf { it == "转换失败，请重试" } }
        assertEquals("转换失败，请重试", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(activity).nextStartedActivity)
        assertArrayEquals(before, source.readBytes())
    }

    @Test
    fun formatDialogRefusesConfirmWithoutChoice() {
        // No photos extra is given, only the format, so the jpg button is hidden and nothing is
        // chosen yet.
        val intent = Intent(RuntimeEnvironment.getApplication(), FormatConvertActivity::class.java)
            .putExtra("format", "jpg")
        val activity = Robolectric.buildActivity(FormatConvertActivity::class.java, intent).setup().get()
        activity.findViewById<View>(R.id.ly_format).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.rb_jpg).visibility)
        // Confirming without a choice must only show a toast and leave the dialog open.
        dialog.findViewById<View>(R.id.tv_confirm).performClick()
        assertEquals("请选择转换格式", ShadowToast.getTextOfLatestToast())
        assertTrue(dialog.isShowing)
    }

    @Test
    fun albumOpensEmptyWhenTheMediaStoreGivesNoCursor() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        // With Album.paths null and Album registered under the media authority, the album must
        // open with zero items; `?: 0` also counts a missing adapter as empty.
        Album.paths = null
        Robolectric.setupContentProvider(Album::class.java, "media")
        val album = Robolectric.buildActivity(PhotoAlbumActivity::class.java).setup().get()
        assertEquals(0, album.findViewById<RecyclerView>(R.id.rv_photo_album).adapter?.itemCount ?: 0)
    }
}
