/*
 * Shows an about screen with a back icon, a fixed title and the app version, wiring the click
 * handler in initViews and filling the text views in initData.
 */
package com.gartatix.mmddd.mmm

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.gartatix.mmddd.bbbbss.BaseActivity
import com.ys.scan.smooth.R

import app.network.util.VersionInfo
import app.network.util.util.StatusBarUtil

class ABOUT : BaseActivity() {
    override fun initViews(savedInstanceState: Bundle?) {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { v ->
            onBackClick(v)
        }
    }

    override fun initData() {
        StatusBarUtil.adjustTopBar(this, findViewById<RelativeLayout>(R.id.rl_top))
        StatusBarUtil.applyStatusBarStyle(this, false)
        findViewById<TextView>(R.id.tv_title).text = "关于我们"
        // The version string gets a "V" prefix, so a version of 1.2 is shown as V1.2.
        findViewById<TextView>(R.id.tv_version).text = "V" + VersionInfo.getVersion()

    }

    override fun getLayoutId(): Int{
        return R.layout.activity_about
    }

    /**
     * Calls finish, so tapping the back icon closes this screen.
     */
    fun onBackClick(view: View) {
        finish()
    }
}
