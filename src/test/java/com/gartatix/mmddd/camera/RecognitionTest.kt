/*
 * Drives PhotoPreviewActivity's recognition path from start to finish under Robolectric, with
 * StandInServer started before each test. page() draws black words onto a JPEG in the app's files
 * directory. goOn() opens the preview with those paths and a contentType and taps tv_next.
 * resultPage() waits for the ResultDisplayActivity the preview starts and builds it from that
 * intent. The tests then check the result message, the words dialog used for contentType 3, the
 * result codes set by the buttons, and how a refused key is handled.
 */
package com.gartatix.mmddd.camera

import testing.await
import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.network.util.util.SpUtil
import app.ui.dialog.ProgressDialog
import app.ui.dialog.WordsResultDialog
import com.ys.scan.smooth.R
import com.ysgg.daddda.Photo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import standin.StandInServer
import java.awt.Color
import java.awt.Font
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class RecognitionTest {

    @Before
    fun setUp() {
        StandInServer.start()
    }

    /** A page with the words printed on it, as a camera picture. */
    private fun page(name: String, words: String, background: Color = Color.WHITE): String {
        // The background colour is a parameter so the wine test can pass a reddish page. The text
        // is always black, at baseline y=140 in 56 px type, inside the 900x240 frame.
        val image = BufferedImage(900, 240, BufferedImage.TYPE_INT_RGB)
        val g = image.createGraphics()
        g.color = background
        g.fillRect(0, 0, 900, 240)
        g.color = Color.BLACK
        g.font = Font(Font.SANS_SERIF, Font.PLAIN, 56)
        g.drawString(words, 40, 140)
        g.dispose()
        // Pages go into the Robolectric application's files directory, and reusing a name
        // overwrites the earlier picture.
        val file = File(RuntimeEnvironment.getApplication().filesDir, name)
        ImageIO.write(image, "jpg", file)
        return file.path
    }

    /** Opens the preview as the camera does and goes on from it. */
    private fun goOn(contentType: Int, vararg pages: String): PhotoPreviewActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), PhotoPreviewActivity::class.java)
            .putExtra("photos", Photo(mutableListOf(*pages))).putExtra("contentType", contentType)
        val activity = Robolectric.buildActivity(PhotoPreviewActivity::class.java, intent).setup().get()
        activity.findViewById<View>(R.id.tv_next).performClick()
        return activity
    }

    /** Waits for the result page the preview opens and starts it with that intent. */
    private fun resultPage(preview: PhotoPreviewActivity, type: Int): Activity {
        // The start does not happen at once, so the started intent is polled with await instead of
        // being read a single time.
        val started = await(30) { shadowOf(preview).nextStartedActivity }
        assertEquals(ComponentName(preview, ResultDisplayActivity::class.java), started.component)
        // typeResult must carry through the contentType the preview was opened with. A missing
        // extra reads as 0, which matches none of the types used here.
        assertEquals(type, started.getIntExtra("typeResult", 0))
        // Idling runs the work posted to the main looper. Only after that is the preview's
        // progress dialog expected to be detached from its fragment manager.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(preview.progressDialog!!.isAdded)
        return Robolectric.buildActivity(ResultDisplayActivity::class.java, started).setup().get()
    }

    private fun message(page: Activity) = page.findViewById<TextView>(R.id.tv_photo_result_message).text.toString()

    @Test
    fun textPagesComeBackAsTheirWordsPageByPage() {
        val preview = goOn(3, page("p1.jpg", "Quick brown fox"), page("p2.jpg", "Lazy sleeping dog"))
        // Text pages do not open a new activity. Their words come back in a WordsResultDialog
        // fragment on the preview, which is awaited until it is attached.
        val dialog = await(30) { preview.supportFragmentManager.fragments.filterIsInstance<WordsResultDialog>().firstOrNull() }
        val view = dialog.requireView()
        assertEquals("Quick brown fox", view.findViewById<EditText>(R.id.et_content).text.toString())
        assertEquals("1/2", view.findViewById<TextView>(R.id.tv_photo_number).text.toString())
        // On the first page there is no previous page to step to.
        assertFalse(view.findViewById<View>(R.id.iv_back_photo).isEnabled)
        view.findViewById<View>(R.id.iv_next_photo).performClick()
        assertEquals("Lazy sleeping dog", view.findViewById<EditText>(R.id.et_content).text.toString())
        assertEquals("2/2", view.findViewById<TextView>(R.id.tv_photo_number).text.toString())
        view.findViewById<EditText>(R.id.et_content).setText("Lazy dog")
        // An edit in et_content is written straight into the preview's pageTexts at the index of
        // the page on show, here index 1 for "2/2".
        assertEquals("Lazy dog", preview.pageTexts!![1].words)
    }

    @Test
    fun wineReachesRedwineAndShowsItsFields() {
        val page = resultPage(goOn(2, page("wine.jpg", "Chateau Margaux", Color(200, 60, 60))), 2)
        assertEquals("红酒识别结果", page.findViewById<TextView>(R.id.tv_title).text.toString())
        assertTrue(message(page), message(page).startsWith("红酒名称：Chateau Margaux\n"))
        assertTrue(message(page), message(page).contains("酒类型：红葡萄酒\n"))
        page.findViewById<View>(R.id.tv_right).performClick()
        // The right-hand button ends the result page with code 778 and a toast. In the landmark
        // test, back ends it with 779.
        assertEquals(778, shadowOf(page).resultCode)
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun landmarkReachesLandmarkAndShowsIt() {
        val path = page("landmark.jpg", "Eiffel Tower")
        val page = resultPage(goOn(8, path), 8)
        assertEquals("地标识别结果", page.findViewById<TextView>(R.id.tv_title).text.toString())
        assertEquals("Eiffel Tower", message(page))
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.iv_img).visibility)
        page.findViewById<View>(R.id.iv_back).performClick()
        assertEquals(779, shadowOf(page).resultCode)
    }

    @Test
    fun licenceShowsTheCompanyName() {
        val page = resultPage(goOn(5, page("licence.jpg", "Acme Trading")), 5)
        assertEquals("营业执照核验结果", page.findViewById<TextView>(R.id.tv_title).text.toString())
        assertTrue(message(page), message(page).contains("单位名称：Acme Trading\n"))
    }

    @Test
    fun refusedTokenClosesTheProgressAndTellsTheUser() {
        // Both stored keys are set before the preview opens. Only the secret differs, and the run
        // must end in the failure toast.
        SpUtil.put("baidu_ak", "standin-baidu-ak")
        SpUtil.put("baidu_sk", "wrong-sk")
        val preview = goOn(2, page("wine.jpg", "Chateau Margaux"))
        await(30) { ShadowToast.getTextOfLatestToast()?.takeIf { it == "识别失败，请重试" } }
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(preview.progressDialog!!.isAdded)
        // After the failure the progress dialog is gone and no result page has been started.
        assertNull(shadowOf(preview).nextStartedActivity)
    }

    @Test
    fun progressSheetIsMadeAgainWithTheScreen() {
        val intent = Intent(RuntimeEnvironment.getApplication(), PhotoPreviewActivity::class.java)
            .putExtra("photos", Photo(mutableListOf(page("p.jpg", "Quick")))).putExtra("contentType", 2)
        // The activity is only set up here, without tapping tv_next, so the single ProgressDialog
        // present is the one shown below.
        val controller = Robolectric.buildActivity(PhotoPreviewActivity::class.java, intent).setup()
        // The sheet recognize() shows, made by the screen as it does.
        ProgressDialog(controller.get(), 1).show(controller.get().supportFragmentManager)
        shadowOf(Looper.getMainLooper()).idle()
        // recreate() destroys and rebuilds the activity. The fragment manager restores the shown
        // dialog, so exactly one must exist afterwards: neither none nor a duplicate.
        val again = controller.recreate().get()
        assertEquals(1, again.supportFragmentManager.fragments.filterIsInstance<ProgressDialog>().size)
    }
}
