/*
 * Robolectric tests for TokenManager and OcrAuth. Each test starts an initialization after
 * StandInServer.start(), waits for the callback, and checks the reported token or error together
 * with LoginState and the keys stored in SpUtil. The callbacks write into the test's own fields or
 * list, which await polls.
 */
package com.app.auth.token

import android.os.Looper
import app.login.core.core.LoginState
import app.network.util.util.SpUtil
import app.ocr.core.ocr.OcrAuth
import com.app.core.App
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.StandInServer

@RunWith(RobolectricTestRunner::class)
class TokenTest {
    /**
     * These fields are set by the callback and read by await's condition.
     */
    private var token: String? = null
    private var error: String? = null

    private val callback = object : TokenManager.TokenCallback {
        override fun onSuccess(token: String) { this@TokenTest.token = token }
        override fun onError(error: String) { this@TokenTest.error = error }
    }

    /**
     * It polls up to 500 times, idling the main looper so posted callbacks run and sleeping 10 ms
     * between tries. That gives about 5 seconds of sleep before it fails with "no answer".
     */
    private fun await(done: () -> Boolean) {
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(10)
        }
        throw AssertionError("no answer")
    }

    @Before
    fun startServer() {
        StandInServer.start()
        // Every test starts logged out, so the LoginState checks reflect only this test's
        // initialize call.
        LoginState.setLoggedIn(false)
    }

    @Test
    fun tokenFromStandInLogsIn() {
        TokenManager.initialize(App.instance, callback)
        await { token != null || error != null }
        // The message argument shows the error text when no token starting with "24." arrived.
        assertTrue(error ?: "", token?.startsWith("24.") == true)
        assertTrue(LoginState.isLoggedIn())
        assertEquals("standin-baidu-ak", SpUtil["baidu_ak"])
    }

    @Test
    fun wrongKeyIsRefused() {
        // Wrong keys are stored before initialize; the error must then mention 401 and the user
        // must stay logged out.
        SpUtil.put("baidu_ak", "wrong-ak")
        SpUtil.put("baidu_sk", "wrong-sk")
        TokenManager.initialize(App.instance, callback)
        await { token != null || error != null }
        assertTrue(error ?: "", error?.contains("401") == true)
        assertFalse(LoginState.isLoggedIn())
    }

    @Test
    fun ocrSdkTokenAndRefusal() {
        val results = mutableListOf<Boolean?>()
        val resultCallback = object : OcrAuth.BoolCallback { override fun onResult(result: Boolean?) { results.add(result) } }
        OcrAuth.initialize(App.instance, resultCallback)
        await { results.size == 1 }
        assertEquals(true, results[0])
        assertTrue(LoginState.isLoggedIn())

        // Only the secret key is replaced for the second run. results keeps the answers in order,
        // so index 1 is the second call's answer.
        SpUtil.put("baidu_sk", "wrong-sk")
        OcrAuth.initialize(App.instance, resultCallback)
        await { results.size == 2 }
        assertEquals(false, results[1])
        assertFalse(LoginState.isLoggedIn())
    }
}
