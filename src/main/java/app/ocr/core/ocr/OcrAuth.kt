/*
 * Gets an access token for the Baidu OCR SDK from an API key and a secret key, and reports the
 * result. initialize saves the context and the optional callbacks, then reads cached keys. If a
 * key is missing, loadAccount fetches both keys through KeyInfro and then calls
 * requestAccessToken; otherwise requestAccessToken is called at once. Every outcome updates
 * LoginState and notifies both callbacks: true and the token on success, false and an empty string
 * on failure. initialize must run before the other steps, because they read the context and keys
 * it stores.
 */
package app.ocr.core.ocr

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.Toast
import app.network.util.util.SpUtil
import app.util.core.core.StringUtil
import com.baidu.ocr.sdk.OCR
import com.baidu.ocr.sdk.OnResultListener
import com.baidu.ocr.sdk.exception.OCRError
import com.baidu.ocr.sdk.model.AccessToken
import com.ny.key.AccountCallBack
import com.ny.key.KeyInfro
import app.login.core.core.LoginState

@SuppressLint("StaticFieldLeak")
object OcrAuth {
    /**
     * Set by initialize and read by requestAccessToken and by the failure toasts; it stays held in
     * this singleton after the call.
     */
    private var context: Context? = null
    private var apiKey: String? = null
    private var secretKey: String? = null
    private var boolCallback: BoolCallback? = null   // 成功/失败回调（可选）
    private var stringCallback: StringCallback? = null // 返回 token（可选）

    interface BoolCallback {
        fun onResult(result: Boolean?)
    }

    interface StringCallback {
        fun onResult(result: String?)
    }

    /**
     * Each call replaces the stored callbacks, and pending listeners read the fields only when
     * they fire, so a request still in flight reports to the newest callbacks.
     */
    fun initialize(
        context: Context,
        boolCallback: BoolCallback? = null,
        stringCallback: StringCallback? = null
    ) {
        this.context = context
        this.boolCallback = boolCallback
        this.stringCallback = stringCallback

        // 从缓存中获取 API Key 和 Secret Key
        apiKey = SpUtil["baidu_ak"]
        secretKey = SpUtil["baidu_sk"]

        // 如果缓存中没有，则通过 KeyInfro 获取
        if (StringUtil.isEmpty(apiKey) || StringUtil.isEmpty(secretKey)) {
            loadAccount()
        } else {
            requestAccessToken()
        }
    }

    private fun loadAccount() {
        KeyInfro.getAcccount("YOUR_APP_ID", false, "YOUR_ACCOUNT_SECRET", object : AccountCallBack() {
            // The keys are cached before the token request, so later initialize calls find them in
            // SpUtil and skip the KeyInfro lookup.
            override fun baiduInfro(ak: String?, sk: String?) {
                apiKey = ak
                secretKey = sk
                // 将 API Key 和 Secret Key 存入缓存
                SpUtil.put("baidu_ak", ak)
                SpUtil.put("baidu_sk", sk)
                requestAccessToken()
            }

            // When the lookup fails, no token request is made, and callers get the same false and
            // empty string as for a token failure.
            override fun error() {
                LoginState.setLoggedIn(false)
                boolCallback?.onResult(false)
                stringCallback?.onResult("")
            }
        })
    }

    private fun requestAccessToken() {
        OCR.getInstance(context).initAccessTokenWithAkSk(
            object : OnResultListener<AccessToken> {
                override fun onResult(result: AccessToken) {
                    Log.e("AK，SK方式获取token成功", "信息" + result.accessToken)
                    LoginState.setLoggedIn(true)
                    boolCallback?.onResult(true)
                    stringCallback?.onResult(result.accessToken)
                }

                override fun onError(error: OCRError) {
                    error.printStackTrace()
                    Log.e("AK，SK方式获取token失败", error.message.toString())
                    // Only these two error codes show a toast; any other code is reported only
                    // through the log and the callbacks.
                    when (error.errorCode) {
                        283504 -> { showToastInLooper(context, "请检查网络是否连接!") }
                        283602 -> { showToastInLooper(context, "请确保不要改变设备的本地时间!") }
                        else -> {}
                    }
                    LoginState.setLoggedIn(false) // 获取失败时设置为未登录状态
                    boolCallback?.onResult(false)
                    stringCallback?.onResult("")
                }
            }, context, apiKey, secretKey
        )
    }

    // 回调可能在没有 Looper 的线程中执行，Toast 交给主线程显示
    private fun showToastInLooper(context: Context?, msg: String?) {
        Handler(Looper.getMainLooper()).post { Toast.makeText(context, msg, Toast.LENGTH_SHORT).show() }
    }
}
