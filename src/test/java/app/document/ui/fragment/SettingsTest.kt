/*
 * Robolectric tests of the settings tab, each hosting SettingsFragment in a bare activity and
 * clicking rows by id. They cover the version rule, the remembered switch, and the update check
 * against config served locally. They also cover the rows that open web pages, About and feedback,
 * and both exit paths: withdrawing consent and deleting the account. Each exit clears stored state
 * and finishes the host after three seconds.
 */
package app.document.ui.fragment

import testing.await
import com.gartatix.mmddd.LaunchActivity
import android.app.Dialog
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.core.dialog.AccountDialog
import app.core.dialog.UpdateDialog
import app.core.util.AppUtils
import app.login.core.core.LoginState
import app.network.util.VersionUtils
import app.network.util.util.SpUtil
import app.ui.dialog.PrivacyDialog
import com.androidx.utilcode.CoreAppActivityUtil
import com.gartatix.mmddd.mmm.ABOUT
import com.gartatix.mmddd.www.SWARN
import com.ralrobex.module.feedback.FeedbackActivity
import com.ys.scan.smooth.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.Backend
import standin.StandInServer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    private fun tab(): AppCompatActivity {
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, SettingsFragment()).commitNow()
        return host
    }

    /**
     * Searches the host's whole view tree, which holds the fragment's views once commitNow has
     * run.
     */
    private fun click(host: AppCompatActivity, id: Int) = host.findViewById<View>(id).performClick()

    @Test
    fun versionRuleComparesSegmentsAsNumbers() {
        // Segments compare as numbers, so 10 beats 9 and 1.10 is newer than 1.9, although a string
        // comparison would say the opposite.
        assertTrue(VersionUtils.isNewerVersion("1.9", "1.10"))
        // A version with an extra segment counts as newer: 1.0.1 upgrades 1.0, but 1.2 does not
        // upgrade 1.2.1.
        assertTrue(VersionUtils.isNewerVersion("1.0", "1.0.1"))
        assertFalse(VersionUtils.isNewerVersion("1.2.1", "1.2"))
        // Equal versions are not newer.
        assertFalse(VersionUtils.isNewerVersion("1.0.0", "1.0.0"))
    }

    @Test
    fun tabShowsVersionAndRemembersSwitch() {
        val host = tab()
        // This label has a space after V, unlike the update dialog's V1.0.1.
        assertEquals("V 1.0.0", host.findViewById<TextView>(R.id.tv_version).text.toString())
        click(host, R.id.iv_check)
        assertTrue(AppUtils.getPrefs().isChecked())
        // A fresh tab reads the switch back from prefs, so the click's state outlived the first
        // fragment.
        assertTrue(tab().findViewById<View>(R.id.iv_check).isSelected)
    }

    @Test
    fun updateCheckOffersNewerVersionOnly() {
        StandInServer.start()
        // 1.0.1 is newer than the app's 1.0.0, so the update dialog must appear with that version.
        Backend.putConfig("version_message_info", """{"versionId":"1.0.1","versionBody":"修复问题","downloadUrl":"https://example.com/a.apk","mustUpdate":false}""")
        click(tab(), R.id.rl_update1)
        val dialog = await { ShadowDialog.getLatestDialog() as? UpdateDialog }
        assertTrue(dialog.isShowing)
        assertEquals("V1.0.1", dialog.findViewById<TextView>(R.id.tv_version).text.toString())

        // An equal version brings the up-to-date toast and no new dialog, so the latest dialog is
        // still the first one.
        Backend.putConfig("version_message_info", """{"versionId":"1.0.0","versionBody":"","downloadUrl":"","mustUpdate":false}""")
        click(tab(), R.id.rl_update1)
        assertEquals("您已是最新版本", await { ShadowToast.getTextOfLatestToast() })
        assertTrue(ShadowDialog.getLatestDialog() === dialog)
    }

    @Test
    fun rowsOpenPagesAboutAndFeedback() {
        StandInServer.start()
        val host = tab()
        // Each legal row opens SWARN and passes its page title as the title extra.
        val pages = mapOf(R.id.rl_invite1 to "用户协议", R.id.rl_ys to "隐私政策", R.id.rl_sdk to "第三方SDK列表", R.id.rl_detailed to "收集个人信息明示清单")
        for ((row, title) in pages) {
            click(host, row)
            // Uses await because these starts may come after the click returns.
            val intent = await { shadowOf(host).nextStartedActivity }
            assertEquals(SWARN::class.java.name, intent.component!!.className)
            assertEquals(title, intent.getStringExtra("title"))
        }
        click(host, R.id.rl_gywm)
        // About and feedback start at once, so no await is needed.
        assertEquals(ABOUT::class.java.name, shadowOf(host).nextStartedActivity.component!!.className)
        click(host, R.id.rl_yjfk)
        val feedback = shadowOf(host).nextStartedActivity
        assertEquals(FeedbackActivity::class.java.name, feedback.component!!.className)
        assertEquals("意见反馈", feedback.getStringExtra("title"))
    }

    @Test
    fun webPageScreenShowsThePageFromTheBackend() {
        val server = StandInServer.start()
        val host = tab()
        click(host, R.id.rl_ys)
        val page = Robolectric.buildActivity(SWARN::class.java, await { shadowOf(host).nextStartedActivity }).setup().get()
        assertEquals("隐私政策", page.findViewById<TextView>(R.id.tv_title).text.toString())
        // The privacy row loads this path under the server's base address.
        assertEquals("$server/svcapp/agmbrv/protocol/page/privacy_agreement.html",
            shadowOf(page.findViewById<android.webkit.WebView>(R.id.web_view)).lastLoadedUrl)
    }

    private fun loggedInWithHistory(host: AppCompatActivity) {
        // Sets up the state the exit paths must wipe: the login, the switch, the search history,
        // and the host in the activity stack.
        LoginState.isLoggedIn = true
        AppUtils.getPrefs().setChecked(true)
        SpUtil.put("history_manager", "[\"合同\"]")
        CoreAppActivityUtil.getInstance().addActivity(host)
    }

    private fun assertClearedAndExited(host: AppCompatActivity, toast: String) {
        assertEquals(toast, ShadowToast.getTextOfLatestToast())
        // The toast promises a three-second delay, so the host must not be finishing yet.
        assertFalse(host.isFinishing)
        // After three seconds of looper time, all stored state must be gone and the host must be
        // finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertFalse(LoginState.isLoggedIn())
        assertFalse(AppUtils.getPrefs().isChecked())
        assertEquals("", SpUtil.getString("history_manager"))
        assertTrue(host.isFinishing)
    }

    @Test
    fun withdrawConsentClearsStoredStateAndExits() {
        val host = tab()
        loggedInWithHistory(host)
        // Sets the consent flag so the test can see the withdrawal clear it.
        SpUtil.put(LaunchActivity.AGREED, true)
        click(host, R.id.rl_delete_user)
        val dialog = ShadowDialog.getLatestDialog() as PrivacyDialog
        assertTrue(dialog.findViewById<TextView>(R.id.tv_content).text.contains("Smooth扫描隐私政策"))
        dialog.findViewById<View>(R.id.tv_sure).performClick()
        // Confirming closes the dialog before the countdown to exit.
        assertFalse(dialog.isShowing)
        assertClearedAndExited(host, "已撤销协议，3s后将自动退出应用")
        assertFalse(SpUtil.getBoolean(LaunchActivity.AGREED))
    }

    @Test
    fun accountDeletionTakesTwoConfirmationsThenExits() {
        val host = tab()
        loggedInWithHistory(host)
        click(host, R.id.rl_delete)
        val first = ShadowDialog.getLatestDialog() as AccountDialog
        first.findViewById<View>(R.id.tv_sure).performClick()
        // The first confirmation opens a second, different AccountDialog instead of deleting.
        val second = ShadowDialog.getLatestDialog() as AccountDialog
        assertTrue(second !== first && second.isShowing)
        // No toast yet, so nothing has happened after a single confirmation.
        assertEquals(null, ShadowToast.getTextOfLatestToast())
        second.findViewById<View>(R.id.tv_sure).performClick()
        assertClearedAndExited(host, "已注销，3s后将自动退出应用")
    }
}
