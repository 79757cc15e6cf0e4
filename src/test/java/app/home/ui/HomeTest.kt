/*
 * Robolectric tests for the home screen inside MainActivity. Each feature button or card scan must
 * start the expected activity with the right contentType extra, and a result coming back to the
 * home screen must lead on to a preview screen. Each test builds a fresh MainActivity through
 * home(), clicks views by id, drains the main looper, and reads the next started intent from the
 * activity's shadow.
 */
package app.home.ui

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.network.util.util.SpUtil
import com.bravetra.detail.PhotoAlbumActivity
import com.gartatix.mmddd.MainActivity
import com.ys.scan.smooth.R
import com.ysgg.daddda.Photo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HomeTest {

    /**
     * This is the class name that every feature button and the card scan are expected to start,
     * compared as a string against the started component.
     */
    private val camera = "com.gartatix.mmddd.cccaaa.CCCNNWW"

    private fun home(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /**
     * The looper is idled before the intent is read, because click handling posted to the main
     * looper would otherwise not have started anything yet.
     */
    private fun click(main: MainActivity, id: Int): Intent {
        main.findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return shadowOf(main).nextStartedActivity
    }

    @Test
    fun featureButtonsOpenTheirScreens() {
        val main = home()
        // Building the home screen alone is expected to have set the isFirstHome flag.
        assertTrue(SpUtil.getBoolean("isFirstHome"))
        val types = mapOf(
            R.id.ll_home_wztq to 3, R.id.ll_home_qr to 4, R.id.ll_home_document to 0, R.id.iv_hjsb to 2,
            R.id.iv_yyzz to 5, R.id.iv_dbsb to 8, R.id.tv_tjsy to 9,
        )
        // Each entry maps a view id to the contentType the started intent must carry; for example,
        // R.id.ll_home_qr must carry 4. The default of -1 makes a missing extra fail.
        for ((id, type) in types) {
            val started = click(main, id)
            assertEquals(camera, started.component!!.className)
            assertEquals(type, started.getIntExtra("contentType", -1))
        }
        // After those clicks the isFirst flag must be set. The last two buttons start other
        // screens and are checked only by class name.
        assertTrue(SpUtil.getBoolean("isFirst"))
        assertEquals("com.gartatix.mmddd.tttrr.CATRAN", click(main, R.id.tv_pzfy).component!!.className)
        assertEquals(PhotoAlbumActivity::class.java.name, click(main, R.id.tv_gszh).component!!.className)
    }

    @Test
    fun cardScanSendsCardType() {
        val main = home()
        val list = main.findViewById<RecyclerView>(R.id.ry_child_function)
        // The list is measured and laid out by hand so that view holders exist; without layout,
        // findViewHolderForAdapterPosition would return null.
        list.measure(0, 0)
        list.layout(0, 0, 1080, 2000)
        assertEquals(9, list.adapter!!.itemCount)
        val row = list.findViewHolderForAdapterPosition(1)!!.itemView
        // Tapping the row itself must start nothing; only its tv_scan child starts the activity.
        row.performClick()
        assertEquals(null, shadowOf(main).nextStartedActivity)
        row.findViewById<View>(R.id.tv_scan).performClick()
        val started = shadowOf(main).nextStartedActivity
        assertEquals(camera, started.component!!.className)
        assertEquals(1, started.getIntExtra("contentType", -1))
        assertEquals("身份证", started.getStringExtra("cardType"))
        // A view made again for the same fragment lists the nine cards once.
        val fragment = main.supportFragmentManager.fragments.single { it is HomeFragment }
        // Detach and attach with commitNow run synchronously, so the item count can be read right
        // after the view is rebuilt.
        main.supportFragmentManager.beginTransaction().detach(fragment).commitNow()
        main.supportFragmentManager.beginTransaction().attach(fragment).commitNow()
        assertEquals(9, main.findViewById<RecyclerView>(R.id.ry_child_function).adapter!!.itemCount)
    }

    @Test
    fun photosBackFromCaptureOpenPreview() {
        val main = home()
        val capture = click(main, R.id.ll_home_qr)
        val photo = Photo(listOf("/sdcard/a.jpg"), "二维码", "二维码1", "", 0, 1L)
        // The result uses request code 701 and a Photo in the photos extra. The preview must then
        // start carrying that extra, and the isFirst flag must read false.
        shadowOf(main).receiveResult(capture, 701, Intent().putExtra("photos", photo))
        val preview = shadowOf(main).nextStartedActivity
        assertEquals("com.gartatix.mmddd.camera.PhotoPreviewActivity", preview.component!!.className)
        assertTrue(preview.hasExtra("photos"))
        assertFalse(SpUtil.getBoolean("isFirst"))
    }
}
