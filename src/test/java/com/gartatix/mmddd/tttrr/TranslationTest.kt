/*
 * Robolectric tests that drive the translation flow from start to end. CATRAN opens an album
 * picker, CATRANPHOAN hands the picked photo back, and TARNLIAITON sends it to PicTrans and shows
 * the answer. setUp must run first: it starts StandInServer, clears the PicTrans requests, writes
 * a 12×8 PNG into filesDir and gives the Album provider only that photo. translatePickedPhoto and
 * openResult are the two ways in. pickPair drives the language dialog on either screen, and
 * shownBytes reads back the bytes the shown bitmap was decoded from, so tests can compare them
 * with each request's pasteImg.
 */
package com.gartatix.mmddd.tttrr

import testing.Album
import testing.await
import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.data.repository.PhotoRepository
import app.network.util.util.SpUtil
import com.widget.picker.wheel.WheelPickerView
import com.ys.scan.smooth.R
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.PicTrans
import standin.StandInServer
import java.awt.image.BufferedImage
import java.io.File
import java.util.Base64
import javax.imageio.ImageIO

/**
 * The main looper runs posted work only when the test idles it, so the helpers call idle() or
 * await after clicks before they assert.
 */
@RunWith(RobolectricTestRunner::class)
class TranslationTest {

    /**
     * Because this is a getter, each use reads the application that Robolectric built for the
     * running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        StandInServer.start()
        // The requests are cleared so that counts such as REQUESTS.size == 1 see only this test's
        // calls.
        PicTrans.REQUESTS.clear()
        val photo = File(app.filesDir, "page.png")
        // A real 12×8 RGB image with one coloured pixel at (0,0), unlike broken.png in the
        // unreadable-photo test, which holds plain text.
        ImageIO.write(BufferedImage(12, 8, BufferedImage.TYPE_INT_RGB).apply { setRGB(0, 0, 0x336699) }, "png", photo)
        Album.paths = listOf(photo.path)
        // Registering Album under the media authority makes MediaStore queries return only this
        // one path, so the picker grid has a single row at position 0.
        Robolectric.setupContentProvider(Album::class.java, "media")
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    /** Opens the language picker behind ly_translation and confirms the rows with these names. */
    private fun pickPair(activity: FragmentActivity, from: String, to: String) {
        activity.findViewById<View>(R.id.ly_translation).performClick()
        // The click only queues the dialog, and idling lets the fragment transaction run so the
        // dialog is among the fragments.
        shadowOf(Looper.getMainLooper()).idle()
        // last() takes the newest DialogFragment, so a dialog left from an earlier pick does not
        // get these clicks.
        val dialog = activity.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().last()
        for ((wheel, name) in listOf(R.id.ry_form to from, R.id.ry_to to to)) {
            // The wheel's first child holds one TextView per language. first() throws
            // NoSuchElementException when no row has exactly this text, which fails the test.
            val rows = dialog.requireView().findViewById<WheelPickerView>(wheel).getChildAt(0) as LinearLayout
            (0 until rows.childCount).map { rows.getChildAt(it) as TextView }.first { it.text == name }.performClick()
        }
        dialog.requireView().findViewById<View>(R.id.tv_confirm).performClick()
        // Idling here lets the work that the confirm posts run before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** CATRAN with a chosen pair, its album, the picked photo (701) and the result screen it opens. */
    private fun translatePickedPhoto(): Pair<Activity, TARNLIAITON> {
        val camera = Robolectric.buildActivity(CATRAN::class.java).setup().get()
        // Choosing 中文 and 韩语 lets the tests expect from=zh and to=kor in the recorded request.
        pickPair(camera, "中文", "韩语")
        camera.findViewById<View>(R.id.album_button).performClick()
        val album = shadowOf(camera).nextStartedActivityForResult
        assertEquals(700, album.requestCode)
        // album_button must start exactly one activity for result with code 700, and the null
        // check catches a second start.
        assertNull("the album opens once", shadowOf(camera).nextStartedActivityForResult)

        // The picker is built from the album intent itself, so it gets the extras that CATRAN
        // sent.
        val picker = Robolectric.buildActivity(CATRANPHOAN::class.java, album.intent).setup().get()
        val grid = picker.findViewById<RecyclerView>(R.id.rv_photo_album)
        // A RecyclerView makes no view holders until it is measured and laid out. Measuring with 0
        // specs is unbounded, and the 480×800 frame leaves room for row 0.
        grid.measure(0, 0); grid.layout(0, 0, 480, 800)
        grid.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.iv_add_delete).performClick()
        assertEquals("已选择图片1张", picker.findViewById<TextView>(R.id.tv_selector_number).text)
        picker.findViewById<View>(R.id.tv_next_step).performClick()
        // tv_next_step must finish the picker with result code 701.
        assertEquals(701, shadowOf(picker).resultCode)
        assertTrue(picker.isFinishing)

        // Robolectric does not deliver results by itself. receiveResult hands the picker's result
        // intent to CATRAN as the answer to the album request, and only then does CATRAN start the
        // result screen with code 998.
        shadowOf(camera).receiveResult(album.intent, 701, shadowOf(picker).resultIntent)
        val opened = shadowOf(camera).nextStartedActivityForResult
        assertEquals(998, opened.requestCode)
        val result = Robolectric.buildActivity(TARNLIAITON::class.java, opened.intent).setup().get()
        // The test treats a visible tv_save as the translation being done. takeIf turns false into
        // null so await keeps idling, and it fails after about 20 s.
        await(20) { true.takeIf { result.findViewById<View>(R.id.tv_save).visibility == View.VISIBLE } }
        return camera to result
    }

    /** The result screen opened straight on this photo with the default pair. */
    private fun openResult(photo: File): TARNLIAITON {
        // This skips CATRAN and the picker. The extras give the photo path, the default pair
        // auto→en and the pair's display names under the same keys the screen is given.
        val intent = Intent(app, TARNLIAITON::class.java).putExtra("photos", photo.path)
            .putExtra("from", "auto").putExtra("to", "en").putExtra("fromTxt", "自动检测").putExtra("toTxt", "英语")
        return Robolectric.buildActivity(TARNLIAITON::class.java, intent).setup().get()
    }

    private fun shownBytes(screen: Activity): ByteArray {
        val bitmap = (screen.findViewById<ImageView>(R.id.iv_translation_content).drawable as BitmapDrawable).bitmap
        // createdFromBytes is Robolectric's record of the bytes a bitmap was decoded from. A
        // drawable that is not a BitmapDrawable throws ClassCastException here.
        return shadowOf(bitmap).createdFromBytes
    }

    @Test
    fun pickedPhotoIsSentWithChosenPairAndTheAnswerIsShown() {
        val (_, result) = translatePickedPhoto()
        assertEquals(1, PicTrans.REQUESTS.size)
        // One photo gives exactly one request, and it carries the codes for the pair that was
        // picked by name.
        assertEquals(listOf("zh", "kor"), listOf(PicTrans.REQUESTS[0]["from"], PicTrans.REQUESTS[0]["to"]))
        assertEquals("中文", result.findViewById<TextView>(R.id.tv_form).text)
        // pasteImg is Base64 text, so it is decoded before the byte comparison.
        assertArrayEquals(Base64.getDecoder().decode(PicTrans.REQUESTS[0]["pasteImg"]), shownBytes(result))
        assertEquals(View.GONE, result.findViewById<View>(R.id.scanner_view).visibility)
        assertEquals("点击图片切换原图", result.findViewById<TextView>(R.id.tv_qh).text)

        // The bitmap is kept by reference. After the click the image must become a different
        // object, which may arrive later, so await compares with !== instead of checking once.
        val translated = (result.findViewById<ImageView>(R.id.iv_translation_content).drawable as BitmapDrawable).bitmap
        result.findViewById<View>(R.id.iv_translation_content).performClick()
        assertEquals("点击图片切换译图", result.findViewById<TextView>(R.id.tv_qh).text)
        await(20) { true.takeIf { (result.findViewById<ImageView>(R.id.iv_translation_content).drawable as? BitmapDrawable)?.bitmap !== translated } }
    }

    @Test
    fun changedPairSendsThePhotoAgain() {
        val (_, result) = translatePickedPhoto()
        pickPair(result, "英语", "日语")
        // Changing the pair on the result screen sends the same photo again. The await needs both
        // a second request and tv_save visible again.
        await(20) { true.takeIf { PicTrans.REQUESTS.size == 2 && result.findViewById<View>(R.id.tv_save).visibility == View.VISIBLE } }
        assertEquals(listOf("en", "jp"), listOf(PicTrans.REQUESTS[1]["from"], PicTrans.REQUESTS[1]["to"]))
        assertEquals("日语", result.findViewById<TextView>(R.id.tv_to).text)
        assertArrayEquals(Base64.getDecoder().decode(PicTrans.REQUESTS[1]["pasteImg"]), shownBytes(result))
    }

    @Test
    fun saveAddsOneTranslationDocumentAndReturns996() {
        val (camera, result) = translatePickedPhoto()
        result.findViewById<View>(R.id.tv_save).performClick()
        // Saving finishes the screen only after background work, so the test waits for isFinishing
        // before it reads the result code.
        await(20) { true.takeIf { result.isFinishing } }
        assertEquals(996, shadowOf(result).resultCode)
        assertTrue(SpUtil.getBoolean("isrefresh"))
        // runBlocking calls the repository from the test thread to read the table the save wrote.
        val rows = runBlocking { GlobalContext.get().get<PhotoRepository>().queryFileList() }
        assertEquals(1, rows.size)
        assertEquals(5, rows[0].type)
        assertTrue(rows[0].title!!.startsWith("拍照翻译"))
        // images holds a JSON array text with one path. For example, ["/x.jpg"] becomes /x.jpg
        // once the bracket-quote pairs are stripped.
        val saved = File(rows[0].images!!.removePrefix("[\"").removeSuffix("\"]"))
        assertTrue(saved.length() > 0)

        // Handing 996 back to CATRAN must finish it too, so a save closes both screens.
        shadowOf(camera).receiveResult(Intent(camera, TARNLIAITON::class.java), 996, Intent())
        assertTrue(camera.isFinishing)
    }

    @Test
    fun unreadablePhotoShowsNoTextDialogAndConfirmCloses() {
        // The file holds plain text, not image data. The dialog is awaited because it appears only
        // after background work.
        val result = openResult(File(app.filesDir, "broken.png").apply { writeText("not a picture") })
        val dialog = await(20) { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } }
        assertEquals("没有检测到您要翻译的文字，请确认拍摄文字清晰，语言方向正确", dialog.findViewById<TextView>(R.id.tv_content).text)
        assertEquals(View.GONE, result.findViewById<View>(R.id.tv_save).visibility)
        dialog.findViewById<View>(R.id.tv_confirm).performClick()
        // Confirming the dialog must close the result screen as well.
        assertTrue(result.isFinishing)
    }

    @Test
    fun failedTokenRequestShowsTheNoTextDialog() {
        // Both stored keys are set to revoked so the token request fails. The test then expects no
        // translation request at all.
        SpUtil.putString("baidu_ak", "revoked"); SpUtil.putString("baidu_sk", "revoked")
        val result = openResult(File(app.filesDir, "page.png"))
        await(20) { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } }
        assertTrue(PicTrans.REQUESTS.isEmpty())
        assertEquals(View.GONE, result.findViewById<View>(R.id.tv_save).visibility)
    }

    @Test
    fun shutterBeforeTheCameraIsBuiltDoesNothing() {
        // Camera permission is granted so the screen is not held at a permission request. Clicking
        // the shutter at once must start no activity.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val camera = Robolectric.buildActivity(CATRAN::class.java).setup().get()
        camera.findViewById<View>(R.id.take_photo_button).performClick()
        assertNull(shadowOf(camera).nextStartedActivity)
    }

    @Test
    fun gridBuiltInCodeDraws() {
        // This only checks that drawing into a 30×30 ARGB bitmap after layout throws nothing.
        // There is no assertion.
        TARNLIAITOT(app).apply { layout(0, 0, 30, 30) }.draw(Canvas(Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888)))
    }
}
