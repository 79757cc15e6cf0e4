/*
 * Tests FeedbackActivity's submit path against Backend, which records each feedback body in
 * Backend.FEEDBACK. submit builds the screen with a title extra, checks rb_ts, fills the idea and
 * phone fields and clicks tv_commit. The server is started and FEEDBACK cleared before each test,
 * so single() and isEmpty() see only this test's sends.
 */
package com.ralrobex.module.feedback

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import com.ys.scan.smooth.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import standin.Backend
import standin.StandInServer

@RunWith(RobolectricTestRunner::class)
class FeedbackTest {

    @Before
    fun server() {
        StandInServer.start()
        Backend.FEEDBACK.clear()
    }

    private fun submit(idea: String, phone: String): FeedbackActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), FeedbackActivity::class.java).putExtra("title", "意见反馈")
        val screen = Robolectric.buildActivity(FeedbackActivity::class.java, intent).setup().get()
        assertEquals("意见反馈", screen.findViewById<TextView>(R.id.tv_title).text.toString())
        screen.findViewById<RadioButton>(R.id.rb_ts).isChecked = true
        screen.findViewById<EditText>(R.id.et_idea).setText(idea)
        screen.findViewById<EditText>(R.id.et_phone).setText(phone)
        screen.findViewById<View>(R.id.tv_commit).performClick()
        return screen
    }

    @Test
    fun feedbackReachesBackendAndScreenClosesWithItsAnswer() {
        val screen = submit(" 识别太慢 ", "13800138000")
        // The answer comes back in the background, so the loop alternates idling with 10 ms sleeps
        // for at most 500 rounds, about 5 s. return@repeat only skips the remaining rounds' work
        // and does not leave the loop early.
        repeat(500) {
            if (screen.isFinishing) return@repeat
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertTrue(screen.isFinishing)
        assertEquals("提交成功，感谢您的反馈", ShadowToast.getTextOfLatestToast())
        val sent = Backend.FEEDBACK.single()
        // The sent body must carry the content with its spaces trimmed, the phone as typed,
        // feedbackType 2 (rb_ts was checked) and appSource yrsm.
        assertEquals(listOf("识别太慢", "13800138000", 2, "yrsm"),
            listOf(sent["content"].asString, sent["contactInformation"].asString, sent["feedbackType"].asInt, sent["appSource"].asString))
    }

    @Test
    fun emptyFeedbackOrBadNumberIsRefused() {
        // Content of spaces only counts as empty, and 12345678901 is refused as a phone number.
        val empty = submit("   ", "13800138000")
        assertEquals("反馈内容或者联系人不能为空", ShadowToast.getTextOfLatestToast())
        val badNumber = submit("识别太慢", "12345678901")
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast())
        // The sleep and idle give any stray send time to arrive, so an empty FEEDBACK shows that
        // neither form was sent.
        Thread.sleep(200)
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(empty.isFinishing || badNumber.isFinishing)
        assertTrue(Backend.FEEDBACK.isEmpty())
    }
}
