package com.gartatix.mmddd.www

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import app.network.util.util.StatusBarUtil
import app.ui.network.ServerSetting
import com.gartatix.mmddd.bbbbss.BaseActivity
import com.ys.scan.smooth.R

/**
 * The web page screen: shows the page at the extra "url" under the title "title" (both put by
 * SwarnLauncher). The address goes through the server setting, like the app's other requests.
 */
class SWARN : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_web

    override fun initViews(savedInstanceState: Bundle?) {
        StatusBarUtil.adjustTopBar(this, findViewById<RelativeLayout>(R.id.rl_top))
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_title).text = intent.getStringExtra("title")
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        findViewById<WebView>(R.id.web_view).webViewClient = WebViewClient()
    }

    override fun initData() {
        // Without a "url" extra nothing is loaded and the page stays blank.
        intent.getStringExtra("url")?.let { findViewById<WebView>(R.id.web_view).loadUrl(ServerSetting.redirect(it)) }
    }
}
