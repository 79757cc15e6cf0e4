/*
 * Robolectric tests for LaunchActivity and MainActivity: the first-run agreement dialog and its
 * links, the bottom tabs and their fragments, keeping the open tab after recreate, intent extras
 * that jump straight into a scan, and pressing back twice to exit. Screens are driven by clicking
 * views by id. Started intents, toasts and dialogs are read from Robolectric shadows, and shownTab
 * reports which fragments in fl_main are visible.
 */
package com.gartatix.mmddd

import testing.await
import android.Manifest
import android.content.Context
import android.text.Spanned
import android.text.style.ClickableSpan
import android.net.ConnectivityManager
import android.os.Looper
import android.view.KeyEvent
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.cooling.ui.CoolingFragment
import app.document.ui.fragment.FolderFragment
import app.document.ui.fragment.SettingsFragment
import app.home.ui.HomeFragment
import app.scan.ui.result.display.FunctionalDisplayFragment
import app.network.util.util.SpUtil
import app.ui.privacy.agreement.AgreementDialog
import com.gartatix.mmddd.ssss.maaa.CAFESP
import com.gartatix.mmddd.www.SWARN
import com.ys.scan.smooth.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.StandInServer

@RunWith(RobolectricTestRunner::class)
class MainTest {

    /**
     * These are the fragments in fl_main that are not hidden; callers use single() to assert that
     * exactly one tab shows at a time.
     */
    private fun shownTab(main: MainActivity): List<Fragment> =
        main.supportFragmentManager.fragments.filter { it.id == R.id.fl_main && !it.isHidden }

    @Test
    fun firstRunShowsAgreementAndAgreeOpensMain() {
        val launch = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        // The agreement dialog is expected to appear on the first launch.
        val dialog = ShadowDialog.getLatestDialog() as AgreementDialog
        assertEquals("欢迎使用" + launch.getString(R.string.app_name), dialog.findViewById<TextView>(R.id.tv_title).text.toString())
        assertTrue(dialog.findViewById<TextView>(R.id.tv_agreement).text.contains("《隐私政策》"))

        // Cancel must keep both the dialog and the launch screen open.
        dialog.findViewById<TextView>(R.id.tv_cancel).performClick()
        assertTrue(dialog.isShowing && !launch.isFinishing)

        // Agree starts MainActivity, finishes the launch screen and closes the dialog.
        dialog.findViewById<TextView>(R.id.tv_agree).performClick()
        assertEquals(MainActivity::class.java.name, shadowOf(launch).nextStartedActivity.component!!.className)
        assertTrue(launch.isFinishing && !dialog.isShowing)

        // Agreed once: the next start goes straight on without the dialog.
        val again = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        // No dialog is looked up here; the started intent alone shows the launch went straight on.
        assertEquals(MainActivity::class.java.name, shadowOf(again).nextStartedActivity.component!!.className)
    }

    @Test
    fun agreementLinksOpenTheirPages() {
        StandInServer.start()
        val launch = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        val text = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_agreement)
        // The clickable spans are zipped in order with the two keys, so the first span must open
        // privacy_agreement and the second user_agreement.
        val links = (text.text as Spanned).getSpans(0, text.text.length, ClickableSpan::class.java)
        for ((link, key) in links.zip(listOf("privacy_agreement", "user_agreement"))) {
            link.onClick(text)
            // await is used because the page may only start after posted work has run.
            val page = await { shadowOf(launch).nextStartedActivity }
            assertEquals(SWARN::class.java.name, page.component!!.className)
            // The url must end with the key's page path, and the type extra must be 1.
            assertTrue(page.getStringExtra("url")!!.endsWith("/svcapp/agmbrv/protocol/page/$key.html"))
            assertEquals(1, page.getIntExtra("type", 0))
        }
        // Clicking the links must have stored agreementDialogIsClick.
        assertTrue(SpUtil.getBoolean("agreementDialogIsClick"))
    }

    @Test
    fun hairstyleTabOpensStylePicker() {
        // Both storage permissions are granted before the tab's button is used.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<android.view.View>(R.id.ll_three).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("百变造型，超多发型随心换！", main.findViewById<TextView>(R.id.functional_display_message).text.toString())
        main.findViewById<android.view.View>(R.id.tv_functional_display_immediate_use).performClick()
        val started = shadowOf(main).nextStartedActivity
        assertEquals(CAFESP::class.java.name, started.component!!.className)
        // A default of true for isCameraToGallery means a missing extra fails the false check.
        assertEquals(8, started.getIntExtra("from_statu", 0))
        assertFalse(started.getBooleanExtra("isCameraToGallery", true))
    }

    @Test
    fun backOnAgreementLeaves() {
        val launch = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        val dialog = ShadowDialog.getLatestDialog() as AgreementDialog
        // Back on the dialog finishes the launch activity while the dialog still shows, and
        // nothing is started.
        dialog.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertTrue(launch.isFinishing && dialog.isShowing)
        assertNull(shadowOf(launch).nextStartedActivity)
    }

    @Test
    fun eachTabShowsItsFragment() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertTrue(shownTab(main).single() is HomeFragment)
        // The list ends on ll_one, so switching back to home is checked too. Each tab must be the
        // only visible fragment and be marked selected.
        val tabs = listOf(
            R.id.ll_two to FolderFragment::class.java,
            R.id.ll_three to FunctionalDisplayFragment::class.java,
            R.id.ll_four to CoolingFragment::class.java,
            R.id.ll_five to SettingsFragment::class.java,
            R.id.ll_one to HomeFragment::class.java,
        )
        for ((tab, fragment) in tabs) {
            main.findViewById<android.view.View>(tab).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(fragment, shownTab(main).single().javaClass)
            assertTrue(main.findViewById<android.view.View>(tab).isSelected)
        }
        // The text colors are checked right after the click, without idling. The selected tab uses
        // colorAccent and the others use tab_text_normal.
        main.findViewById<android.view.View>(R.id.ll_two).performClick()
        assertEquals(main.getColor(R.color.colorAccent), main.findViewById<TextView>(R.id.tv_two).currentTextColor)
        assertEquals(main.getColor(R.color.tab_text_normal), main.findViewById<TextView>(R.id.tv_one).currentTextColor)
    }

    @Test
    fun restoreKeepsOneFragmentAndTheOpenTab() {
        // The cooling tab is opened and then the activity is recreated. Afterwards exactly one
        // fragment must be visible in fl_main, the cooling one, and its tab must stay selected.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        controller.get().findViewById<android.view.View>(R.id.ll_four).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val main = controller.recreate().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(shownTab(main).single() is CoolingFragment)
        assertTrue(main.findViewById<android.view.View>(R.id.ll_four).isSelected)
    }

    @Test
    fun textScanWithoutNetworkShowsToastAndOpensNothing() {
        val cm = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active default network and no network info, the app sees no connection.
        shadowOf(cm).setDefaultNetworkActive(false)
        shadowOf(cm).setActiveNetworkInfo(null)
        // The wztq extra asks MainActivity to start a scan at once; without a network it must show
        // the toast and start nothing.
        val intent = android.content.Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java).putExtra("intent", "wztq")
        val main = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        assertEquals("请检查网络是否连接!", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(main).nextStartedActivity)
    }

    @Test
    fun qrScanWhenLoggedInOpensCamera() {
        // While logged in, the ewmsm extra must start the screen with contentType 4 and then be
        // removed from the activity's intent. Login is reset at the end so later tests start
        // logged out.
        app.login.core.core.LoginState.setLoggedIn(true)
        val intent = android.content.Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java).putExtra("intent", "ewmsm")
        val main = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        val started = shadowOf(main).nextStartedActivity
        assertEquals("com.gartatix.mmddd.cccaaa.CCCNNWW", started.component!!.className)
        assertEquals(4, started.getIntExtra("contentType", -1))
        assertFalse(main.intent.hasExtra("intent"))
        app.login.core.core.LoginState.setLoggedIn(false)
    }

    @Test
    fun backTwiceWithinTwoSecondsExits() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The first back press only shows the toast. The second comes with no clock advance, so it
        // falls inside the exit window and finishes the activity.
        main.onBackPressed()
        assertEquals("请再按一次退出程序", ShadowToast.getTextOfLatestToast())
        assertFalse(main.isFinishing)
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }
}
