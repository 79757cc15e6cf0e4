/*
 * Obtains an access token through a client-credentials grant, using an ak/sk pair that this
 * singleton keeps in memory and caches in shared preferences. initialize stores the callback and
 * loads the pair from preferences, then either requests the token at once or first fetches the
 * pair through KeyInfro, so both paths end in requestToken. The result goes only to the stored
 * callback, so initialize must run first or results are dropped by the ?. calls.
 */
package com.app.auth.token

import android.annotation.SuppressLint
import android.content.Context
import android.util.Log
import com.google.gson.Gson
import com.ny.key.AccountCallBack
import com.ny.key.KeyInfro
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject
import app.data.service.ServiceFactory
import app.network.util.util.SpUtil
import app.util.core.core.StringUtil
import app.login.core.core.LoginState

@SuppressLint("StaticFieldLeak")
object TokenManager {
    /**
     * Sent as client_id and client_secret; written by initialize from preferences or by
     * fetchAccount from the account lookup.
     */
    private var ak: String? = null
    private var sk: String? = null
    /**
     * Replaced on every initialize call, so only the latest caller receives results.
     */
    private var callback: TokenCallback? = null

    interface TokenCallback {
        fun onSuccess(token: String)
        fun onError(error: String)
    }

    fun initialize(context: Context, callback: TokenCallback) {
        this.callback = callback
        this.ak = SpUtil.getString("baidu_ak")
        this.sk = SpUtil.getString("baidu_sk")

        // 缓存中已有 AK/SK 时直接获取 token，否则先拉取账号信息
        if (!StringUtil.isEmpty(ak) && !StringUtil.isEmpty(sk)) {
            requestToken()
        } else {
            fetchAccount()
        }
    }

    fun setAk(ak: String?) {
        this.ak = ak
    }
    fun setSk(sk: String?) {
        this.sk = sk
    }

    fun getAk(): String? = ak
    fun getSk(): String? = sk

    fun getCallback(): TokenCallback? = callback
    fun fetchAccount() {
        // Fetched keys are cached in prefs, so the next initialize goes straight to requestToken.
        KeyInfro.getAcccount("YOUR_APP_ID", false, "YOUR_APP_KEY", object : AccountCallBack() {
            override fun baiduInfro(ak: String?, sk: String?) {
                setAk(ak)
                setSk(sk)
                SpUtil.putString("baidu_ak", ak)
                SpUtil.putString("baidu_sk", sk)
                // Called only after both keys are set, because requestToken reads them with !!.
                requestToken()
            }

            override fun error() {
                getCallback()?.onError("get id failed")
            }
        })
    }

    private fun requestToken() {
        // Runs on the main dispatcher, so onSuccess and onError are called on the main thread.
        CoroutineScope(Dispatchers.Main).launch {
            try {
                val params = HashMap<String, Any>()
                params["grant_type"] = "client_credentials"
                params["client_id"] = getAk()!!
                params["client_secret"] = getSk()!!

                val apiService = ServiceFactory(3).create()
                val response = apiService.fetchAccessToken(params)
                // The response is serialized back to JSON so the token can be read by name; a
                // missing access_token throws, and the catch below reports it through onError.
                val responseString = Gson().toJson(response)
                val accessToken = JSONObject(responseString).getString("access_token")
                // An empty token counts as failure, and the whole JSON response is passed to
                // onError.
                if (accessToken.isNotEmpty()) {
                    Log.e("AK，SK方式获取token成功", "信息")
                    // Login state is set before onSuccess, so the callback already sees the user
                    // as logged in.
                    LoginState.setLoggedIn(true)
                    getCallback()?.onSuccess(accessToken)
                } else {
                    getCallback()?.onError(responseString)
                }
            } catch (e: Exception) {
                getCallback()?.onError(e.toString())
            }
        }
    }
}
